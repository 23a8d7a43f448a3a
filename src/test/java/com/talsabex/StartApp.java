/*
 * Starts the portal server and launches the manifest's launcher activity under Robolectric with
 * native graphics. It lets the main looper run, prints the visible texts of the window's view
 * tree, and draws the decor view into a PNG. print walks the tree depth-first in child order.
 */
package com.talsabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import portalstub.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the portal stand-in plus the manifest's launcher activity under Robolectric.
 * Prints the texts the screen shows and writes a PNG of it (target/screenshots/start.png).
 * Not a test of the suite (its name does not end in Test); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the activity is built and run.
        PortalServer.ensureStarted();
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so no activity class is named here; its
        // component supplies the class name loaded by reflection below.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, which
        // lays out the decor view.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // Runs work posted to the main looper so the tree reflects it before printing and drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getSimpleName() + " shows:");
        print(root);
        // Relies on the layout done by setup(); createBitmap throws when the width or height is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property portal.screenshot.dir overrides the default directory.
        File out = new File(System.getProperty("portal.screenshot.dir", "target/screenshots"), "start.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("== screen written to " + out.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not VISIBLE prunes its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins; with empty text a hint prints in parentheses, e.g. "(User)"; with
            // neither, nothing is printed.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        // Buttons and edit fields are TextViews, so they print in the branch above before any
        // children are visited.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
