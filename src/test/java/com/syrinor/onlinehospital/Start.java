/*
 * Boots the clinic server once for the class, applies its settings, then resolves and launches
 * whichever activity the manifest marks as this package's launcher. The launched window is drawn
 * into a bitmap with native graphics and written as a PNG. print then walks its view tree depth
 * first, and a dialog still showing over the window is printed the same way.
 */
package com.syrinor.onlinehospital;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import clinic.ClinicServer;
import java.io.FileOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): the host's part. Starts the clinic and CA server stand-ins, points the app at them,
 * launches the manifest's launcher activity, saves its screen to target/start.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @BeforeClass
    public static void server() throws Exception {
        ClinicServer.start();
    }

    @Test
    public void start() throws Exception {
        ClinicServer.settings();
        // setPackage keeps the lookup to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
        // setup() takes the activity through create, start and resume, so the decor view has a
        // measured size; a zero width or height would make createBitmap throw.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument does not change the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + " (screen saved to target/start.png):");
        print(root);
        // The latest dialog may already be dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("on top, a dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * A hidden view skips its whole subtree. A TextView with empty text prints its hint in
     * brackets, and one with neither text nor hint prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) System.out.println("  " + text.getText());
            else if (text.getHint() != null) System.out.println("  [" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
