package com.fendelin.Effaceurdefond;

import android.app.Activity;
import android.net.Uri;

/**
 * The eraser editor. It hands on the picture that the user selected.
 */
public class EraserActivity extends Activity {
    public static Uri selectedImageUri;
}
