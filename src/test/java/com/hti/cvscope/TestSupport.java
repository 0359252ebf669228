package com.hti.cvscope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.renberio.camtechfpv.ActCtrl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** What the tests share: real time for the camera threads, the app's own intents, pictures. */
public final class TestSupport {
    public interface Condition {
        boolean holds();
    }

    /** Lets real time pass, running what the background threads post to the main looper. */
    public static boolean waitFor(Condition condition, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.holds()) return true;
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.holds();
    }

    public static void pump(long ms) throws InterruptedException {
        waitFor(() -> false, ms);
    }

    /** The launcher screen, from the launcher intent as a user starts the app. */
    public static ActivityController<ActCtrl> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(ActCtrl.class, launcher).setup();
    }

    /** The screen that activity started last, opened from the intent the app sent. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName()))
            throw new AssertionError("not started: " + screen.getName() + " but " + intent);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    public static File jpeg(File dir, String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(dir, name);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
