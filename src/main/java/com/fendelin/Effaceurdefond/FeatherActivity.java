package com.fendelin.Effaceurdefond;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * The feathering editor. It hands on the feathered cut-out and the size that the selected picture
 * was resampled to, which the share screen uses to save without the watermark.
 */
public class FeatherActivity extends Activity {
    public static Bitmap bitmap;
    public static int dimension;
}
