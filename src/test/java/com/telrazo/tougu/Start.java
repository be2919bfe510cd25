/*
 * Drives the app from its launcher entry: builds MainActivity with a launcher Intent, then waits
 * for the current screen to start another activity and builds that one, stopping when none is
 * started in time or after five hops. The last screen's shown texts are printed, and its decor
 * view is drawn into a bitmap saved as a PNG under target/screenshots. Screens supplies the shared
 * server, the polling wait and the text dump. The server is stopped as the last step, so nothing
 * may use it after this method.
 */
package com.telrazo.tougu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telrazo.tougu.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: launches the app from its launcher intent with the stand-in server up, follows
 * the screens it starts, prints the texts of the last one and writes a screenshot.
 * Not a test (no Test in its name): run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server at " + Screens.SERVER.url());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.telrazo.tougu", MainActivity.class.getName());
        // setup() runs the activity through create, start and resume, so the first screen can
        // start its successor before the loop polls for one.
        Activity screen = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // follow the screens the app starts until it settles
        for (int i = 0; i < 5; i++) {
            // An anonymous class can capture only effectively final locals, so the current screen
            // is copied to a final and the found Intent is carried out through a one-slot array.
            final Activity current = screen;
            final Intent[] next = new Intent[1];
            try {
                Screens.await(new Screens.Condition() {
                    @Override
                    public boolean holds() {
                        next[0] = Screens.nextStarted(current);
                        return next[0] != null;
                    }
                }, 4000);
            } catch (AssertionError settled) {
                // A failed wait is the normal end here: no new activity started within the 4000
                // limit passed to await, so the current screen is the settled one.
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            screen = Robolectric.buildActivity(type, next[0]).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        System.out.println(Screens.texts(root));
        // The size comes from the layout done by setup(); Bitmap.createBitmap rejects a zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        // Creates target/screenshots relative to the working directory, which FileOutputStream
        // needs to exist.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        // Stopped only on success; an exception above leaves the server running.
        Screens.SERVER.stop();
    }
}
