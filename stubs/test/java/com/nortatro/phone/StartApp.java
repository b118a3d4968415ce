/*
 * The phone's launcher for this project: starts the app as a tap on its icon does, under
 * Robolectric. Run it with
 *     mvn -B test -Dtest=StartApp -Dmusic=DIR [-Dimages=DIR]
 * It fills the media store from the music folder, launches MainActivity, allows its storage
 * request, lets the scan finish, starts the library it opens, prints the texts on the screen and
 * writes a screenshot to target/library.png.
 */
package com.nortatro.phone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordevio.audioplayer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone.setUp(new File(System.getProperty("music")));
        LastFmServer lastFm = null;
        if (System.getProperty("images") != null) {
            lastFm = new LastFmServer(new File(System.getProperty("images")));
            lastFm.start();
        }
        try {
            // The launch intent has no flags here, while a tap on a launcher icon also sets
            // FLAG_ACTIVITY_NEW_TASK.
            MainActivity splash = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            Phone.answerPermissions(splash, true);
            Activity library = Phone.start(Phone.waitForStartedActivity(splash, 60000)).get();
            Phone.idle(2000);
            View screen = library.getWindow().getDecorView();
            System.out.println("Screen: " + library.getClass().getSimpleName());
            printTexts(screen);
            File png = new File("target/library.png");
            screenshot(screen, png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            if (lastFm != null) {
                lastFm.stop();
            }
        }
    }

    /** Prints each shown text of the view tree, one a line. */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** Draws the view into a PNG file. */
    static void screenshot(View view, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
