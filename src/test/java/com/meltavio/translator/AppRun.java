/*
 * Boots the app's launcher activity under Robolectric on a fixed 360x640dp xhdpi screen. If that
 * activity starts another one, it builds that activity with the same intent instead. It then walks
 * the visible view tree printing non-empty texts, does the same for a showing dialog, and renders
 * the window, with the dialog drawn over it, into a PNG.
 */
package com.meltavio.translator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): starts the app from its launcher under Robolectric, follows the
 * activity it opens, prints the texts on the screen and writes target/screen.png.
 * Not part of the test suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        // setup() runs create, start and resume, so any activity the launcher starts along the way
        // is recorded on its shadow.
        Activity launcher = Robolectric.buildActivity(Class.forName(launcherName()).asSubclass(Activity.class)).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        // Only one hop is followed; an activity started by the second screen is not opened.
        Activity screen = next == null ? launcher
                : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("SCREEN " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        print(root);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("DIALOG");
            print(dialog.getWindow().getDecorView());
        }
        // The bitmap matches the decor view's laid-out size. The dialog's decor view is drawn at
        // the canvas origin, not at its own window position.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().draw(canvas);
        }
        // FileOutputStream does not create directories, so target/ must already exist.
        try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("PNG target/screen.png " + b.getWidth() + "x" + b.getHeight());
    }

    private static String launcherName() throws Exception {
        android.content.pm.PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
        // Throws NullPointerException if the package has no launcher intent.
        return pm.getLaunchIntentForPackage("com.meltavio.translator").getComponent().getClassName();
    }

    private static void print(View v) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("TEXT " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
