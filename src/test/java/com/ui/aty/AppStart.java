package com.ui.aty;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, not a test: the host (Robolectric) starts MainActivity as a user would, on a
 * phone-sized screen with Bluetooth on and permissions granted, the stand-in amplifier in range,
 * and saves screenshots under target/. Run it with the README's start command. The start itself
 * is AppTestBase's, shared with the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        // Gives the start and the scan dialog 1.5 s of looper time before the screenshot.
        idle(1500);
        save(main.getWindow().getDecorView(), "start-main.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The scan dialog may not have opened, so its screenshot is taken only when one exists.
        if (dialog != null) {
            save(dialog.getWindow().getDecorView(), "start-scan-dialog.png");
        }
    }

    private static void save(View view, String name) throws Exception {
        // Uses the view's laid-out size; a view of zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
