/*
 * Runs as a single Robolectric test that starts the camera named by the camera property, builds
 * the manifest's launcher activity and lets it run for a set time. It then prints camera state and
 * the visible view tree and saves a screenshot. Any camera value other than lgc or jr starts no
 * camera.
 */
package com.hti.cvscope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lgProLib.LgcCamera;
import com.renberio.camtechfpv.ActCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import camera.JrCamera;
import unnamed.PlayerManager;
import unnamed.RtspPlayer;

/**
 * The app's start command (see README): Robolectric as the host runs the launcher screen for a few
 * seconds, with a stand-in camera if one is asked for (-Dcamera=lgc|jr -Dpicture=FILE), then
 * prints what the screen shows and saves a PNG of the window (-Dscreenshot=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class Launch {
    @Test
    public void run() throws Exception {
        String camera = System.getProperty("camera", "none");
        String picture = System.getProperty("picture", "");
        File png = new File(System.getProperty("screenshot", "target/screen.png")).getAbsoluteFile();
        // Run time in seconds, 4 by default; a value that is not a whole number makes parseLong
        // throw.
        long seconds = Long.parseLong(System.getProperty("seconds", "4"));
        // An empty picture property passes null to the camera.
        File pictureFile = picture.isEmpty() ? null : new File(picture);
        JrCamera jr = null;
        if (camera.equals("lgc")) {
            LgcCamera.start(pictureFile);
        } else if (camera.equals("jr")) {
            jr = new JrCamera(pictureFile).start();
            // JrCamera's ports replace the player's so that the launched screen connects to it.
            RtspPlayer.tcpPort = jr.tcpPort();
            RtspPlayer.rtspPort = jr.videoPort();
        }

        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher's component names the class to build; asSubclass throws unless that class
        // is an Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so it is on screen before
        // the loop.
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        // Each step sleeps 20 ms of real time so background threads can run, then advances the
        // main looper by the same 20 ms; 4 seconds is about 200 steps.
        for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }

        System.out.println("Screen " + screen.getName() + " (camera: " + camera + ")");
        PlayerManager sdk = PlayerManager.getInstance();
        System.out.println("Camera " + sdk.getDeviceType() + ", connected " + sdk.isConnected() + ", playing " + sdk.isPlaying()
                + (activity instanceof ActCtrl ? ", picture " + ((ActCtrl) activity).frameSize : ""));
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        // The whole decor view is drawn at its laid-out size into an ARGB bitmap, saved as PNG at
        // quality 100.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // png is absolute, so it has a parent; mkdirs creates any missing directories.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
        if (jr != null) jr.stop();
        LgcCamera.stop();
    }

    private static void print(View view, String indent) {
        // An invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException generatedId) {
            // an id made in code has no name
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only views with an id name, text or a class in a com. package are printed. Other views
        // pass their children on at the same indent, which keeps the printed tree compact.
        if (!id.isEmpty() || !text.isEmpty() || view.getClass().getName().startsWith("com.")) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text
                    + " " + view.getWidth() + "x" + view.getHeight() + " at " + (int) view.getX() + "," + (int) view.getY());
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
