package com.fendelin.Effaceurdefond;

import android.app.Activity;

/**
 * The app's home screen, which the share screen's home button goes back to.
 */
public class MainActivity extends Activity {
}
