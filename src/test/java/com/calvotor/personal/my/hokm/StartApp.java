/*
 * Builds each screen from the intent the previous screen started, beginning with the launcher
 * intent, until no screen starts another. It then draws the front screen's window into a bitmap
 * and writes it as a PNG file. Native graphics mode lets the drawing produce real pixels.
 */
package com.calvotor.personal.my.hokm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its launcher icon does, lets the splash pass, prints the screen in front and
 * saves it as target/start-screen.png. README: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The screen currently in front; null until the first screen is opened.
        ActivityController<? extends Activity> front = null;
        while (intent != null) {
            // Opens what the screen in front started, and closes that screen if it finished.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("opening " + screen.getSimpleName());
            // The old front screen is paused before the next one is created, following the
            // platform's order.
            if (front != null) {
                front.pause();
            }
            ActivityController<? extends Activity> next = Robolectric.buildActivity(screen, intent).setup();
            // A screen that has finished is stopped and destroyed; a screen that stays open is
            // left paused behind the new one.
            if (front != null && front.get().isFinishing()) {
                front.stop().destroy();
            }
            front = next;
            // Four seconds covers the splash's three-second delay, so a screen started on a timer
            // is seen by the next read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // Null when nothing new was started, which ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("in front: " + front.get().getClass().getSimpleName());
        View window = front.get().getWindow().getDecorView();
        // The bitmap takes the window's laid-out size, with four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start-screen.png");
    }
}
