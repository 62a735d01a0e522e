package com.fendelin.Effaceurdefond;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * The background editor. It hands on the picture with its new background.
 */
public class AddBackgroundActivity extends Activity {
    public static Bitmap resultBitmap;
}
