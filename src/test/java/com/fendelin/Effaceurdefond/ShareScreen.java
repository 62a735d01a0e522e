package com.fendelin.Effaceurdefond;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: Robolectric plays Android's part and no more. It starts ShareActivity with the "path"
 * (and showTbg) given as -D properties, lets the screen's posted work run, and writes a PNG of the
 * screen, and of the dialog on top if there is one, under target/. Not part of the plain test run:
 * mvn -q test -Dtest=ShareScreen -Dpath=/abs/path/picture.png [-DshowTbg=true]
 */
@RunWith(RobolectricTestRunner.class)
public class ShareScreen {

    @Test
    public void start() throws IOException {
        Intent intent = new Intent()
                .putExtra("path", System.getProperty("path"))
                .putExtra("showTbg", Boolean.getBoolean("showTbg"));
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        write(activity.getWindow().getDecorView(), "target/share-screen.png");
        new File("target/share-dialog.png").delete();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            write(dialog.getWindow().getDecorView(), "target/share-dialog.png");
    }

    private static void write(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(name);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("wrote " + new File(name).getAbsolutePath());
    }
}
