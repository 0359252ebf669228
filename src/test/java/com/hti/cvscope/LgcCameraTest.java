/*
 * Robolectric tests that drive the launcher screen against an LgcCamera started in-process from a
 * generated JPEG. They cover the live picture, photo and video capture, the light control, the
 * Wi-Fi form and reboot, all through the screen's own views. Each test opens the screen through
 * openWithCamera or launch, then uses waitFor and pump to let real time pass while the camera
 * threads answer and main-looper work runs. PlayerManager, RtspPlayer.tcpPort and
 * CameraController's config are shared singletons, so setUp and tearDown put back what the tests
 * change.
 */
package com.hti.cvscope;

import static com.hti.cvscope.TestSupport.jpeg;
import static com.hti.cvscope.TestSupport.launch;
import static com.hti.cvscope.TestSupport.pump;
import static com.hti.cvscope.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lgProLib.LgcCamera;
import com.renberio.camtechfpv.ActCtrl;
import com.renberio.camtechfpv.myview.lxCenterItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import unnamed.CameraController;
import unnamed.PlayerManager;
import unnamed.RtspPlayer;

/** Live view, camera buttons (photo, video), light, Wi-Fi and reboot with the Lgc stand-in camera, from the launcher screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class LgcCameraTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The PlayerManager singleton; tests read its device type, connection and playing state
     * through it.
     */
    private final PlayerManager sdk = PlayerManager.getInstance();
    /**
     * Read when JUnit builds the instance for a test, before setUp moves the port, so tearDown can
     * restore it.
     */
    private final int jrPort = RtspPlayer.tcpPort;
    private ActivityController<ActCtrl> screen;
    private ActCtrl act;
    private LgcCamera cam;
    private File picture;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port; the socket closes at the end of the try, so
        // RtspPlayer is pointed at a port with no listener.
        try (ServerSocket free = new ServerSocket(0)) {
            RtspPlayer.tcpPort = free.getLocalPort(); // no JR camera answers
        }
    }

    @After
    public void tearDown() {
        // The camera stops first; screen is null when a test failed before launching, hence the
        // check.
        LgcCamera.stop();
        if (screen != null) screen.pause().stop().destroy();
        RtspPlayer.tcpPort = jrPort;
        // Tests that connect leave the device type at Lgc and may leave expIso (what light()
        // reads) at 1, so both are reset for the next test.
        sdk.deviceType = PlayerManager.DeviceType.Null;
        CameraController.getInstance().configState.expIso = 0;
    }

    /** Starts the camera with a w x h picture and opens the live screen; waits for the picture. */
    private void openWithCamera(int w, int h, int color) throws Exception {
        // Kept in a field so the light test can start a second camera with the same picture.
        picture = jpeg(tmp.getRoot(), "camera.jpg", w, h, color);
        cam = LgcCamera.start(picture);
        screen = launch();
        act = screen.get();
        // Both playing and a decoded frame are needed before callers check frameSize or the drawn
        // colour.
        assertTrue("picture shown", waitFor(() -> sdk.isPlaying() && act.lastFrame != null, 3000));
    }

    @Test
    public void noCameraLeavesViewGreyAndNothingConnects() throws Exception {
        screen = launch();
        act = screen.get();
        pump(600);
        assertFalse(CameraController.getInstance().isConnected());
        assertNull(act.lastFrame);
        // With no frame the view's centre is opaque dark grey, not any picture colour.
        assertEquals(0xFF333333, centre(act.eglView));
        act.snapshotBtn.performClick();
        // Without a link the snapshot button only shows the disconnect toast and writes no file.
        assertEquals(act.getString(R.string.disConnectTip), ShadowToast.getTextOfLatestToast());
        assertEquals(0, files(Environment.DIRECTORY_PICTURES).length);
    }

    @Test
    public void cameraPictureShowsAndItsButtonsTakePhotoAndVideoUntilCameraStops() throws Exception {
        openWithCamera(800, 450, Color.BLUE);
        assertEquals(PlayerManager.DeviceType.Lgc, sdk.getDeviceType());
        // frameSize matches the picture the camera serves, 800 x 450.
        assertEquals(800, (int) act.frameSize.x);
        assertEquals(450, (int) act.frameSize.y);
        int shown = centre(act.eglView);
        // Loose bounds allow for JPEG colour drift; on failure the message is the pixel in hex.
        assertTrue(Integer.toHexString(shown), Color.blue(shown) > 200 && Color.red(shown) < 50);
        CameraController.getInstance().onStreamCbk(null, null); // a stream callback with no frame info

        // The photo key comes from the camera's side, not from the app's button.
        assertTrue(LgcCamera.pressButton("photo"));
        assertTrue("photo file", waitFor(() -> files(Environment.DIRECTORY_PICTURES).length == 1, 2000));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files(Environment.DIRECTORY_PICTURES)[0].getPath(), o);
        // inJustDecodeBounds reads only the header; the saved photo is 640 x 320, not the stream's
        // 800 x 450.
        assertArrayEquals(new int[]{640, 320}, new int[]{o.outWidth, o.outHeight});
        assertEquals(act.getString(R.string.photoFinish), ShadowToast.getTextOfLatestToast());

        assertTrue(LgcCamera.pressButton("video"));
        // Recording shows as the record button selected and the view's record state 2.
        assertTrue("recording", waitFor(() -> act.recordBtn.getSel() && act.eglView.getRecState() == 2, 2000));
        pump(300);
        // Stopping the camera mid-recording must end it: the button clears, the state returns to 0
        // and the link drops.
        LgcCamera.stop();
        assertTrue("recording ended", waitFor(() -> !act.recordBtn.getSel() && act.eglView.getRecState() == 0, 2000));
        assertFalse(sdk.isConnected());
        File[] movies = files(Environment.DIRECTORY_MOVIES);
        assertEquals(2, movies.length); // the .mp4 and its .pic
        for (File f : movies) assertTrue(f.getName(), f.length() > 0);
    }

    @Test
    public void lightButtonTogglesCameraLightAndIconFollowsCamera() throws Exception {
        openWithCamera(320, 240, Color.GREEN);
        // At connect both the app's level and the icon show the light off.
        assertTrue("off at connect", waitFor(() -> light() == 0 && act.lightBtn.normalResId == R.drawable.dengpao3_nor, 2000));
        act.lightBtn.performClick();
        // A click must reach the camera and the app's setting, and the icon switches to the on
        // image.
        assertTrue("on", waitFor(() -> cam.getLight() == 1 && light() == 1, 2000));
        assertEquals(R.drawable.dengpao0_nor, act.lightBtn.normalResId);
        act.lightBtn.performClick();
        assertTrue("off", waitFor(() -> cam.getLight() == 0 && light() == 0, 2000));
        assertEquals(R.drawable.dengpao3_nor, act.lightBtn.normalResId);

        act.lightBtn.performClick();
        assertTrue(waitFor(() -> cam.getLight() == 1 && light() == 1, 2000));
        // Another camera with its light off takes its place: the app shows what the camera reports.
        cam = LgcCamera.start(picture);
        // The wait allows for reconnecting; the app's level, reservedInt and icon all take the new
        // camera's 0.
        assertTrue("follows camera", waitFor(() -> sdk.isConnected() && light() == 0
                && act.lightBtn.reservedInt == 0 && act.lightBtn.normalResId == R.drawable.dengpao3_nor, 3000));
    }

    @Test
    public void wifiFormShowsChecksAndSendsCameraSettings() throws Exception {
        openWithCamera(320, 240, Color.RED);
        // Row 0 opens the Wi-Fi form, which is filled from the camera's own pair.
        menu(0);
        assertTrue(act.wifiPopup.isShowing());
        assertTrue("camera's pair", waitFor(() -> LgcCamera.FACTORY_SSID.equals(act.ssidInput.getText())
                && LgcCamera.FACTORY_PWD.equals(act.pwdInput.getText()), 2000));

        wifiButton(1); // clean
        // Button 1 clears the camera's password.
        assertTrue(waitFor(() -> "".equals(cam.getPassword()), 2000));
        assertPrompt(R.string.wifiCleanPwdOkTip);
        act.promptView.leftButton.performClick(); // cancel: no reboot
        assertFalse(act.promptView.showing);

        // Reopening the form shows the password now read back from the camera as empty.
        menu(0);
        assertTrue(waitFor(() -> "".equals(act.pwdInput.getText()), 2000));
        // An empty SSID is refused with the name-limit toast.
        type("", "abcdefgh");
        assertEquals(act.getString(R.string.nameLimitMax30Char), ShadowToast.getTextOfLatestToast());
        // A 5-character password is refused; the form stays open and the camera keeps its SSID.
        type("NewCam", "abcde");
        assertEquals(act.getString(R.string.pwdLimitMin8Char), ShadowToast.getTextOfLatestToast());
        assertTrue(act.wifiPopup.isShowing());
        assertEquals(LgcCamera.FACTORY_SSID, cam.getSsid());
        // A valid pair closes the form and reaches the camera.
        type("NewCam", "abcdefgh");
        assertFalse(act.wifiPopup.isShowing());
        assertTrue(waitFor(() -> "NewCam".equals(cam.getSsid()) && "abcdefgh".equals(cam.getPassword()), 2000));
        assertPrompt(R.string.wifiSetInFoOkTip);
        act.promptView.rightButton.performClick(); // OK: camera reboots, Wi-Fi settings open
        // One reboot is sent, and the system Wi-Fi settings screen is started.
        assertEquals(1, cam.getRebootCount());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
    }

    @Test
    public void rebootFromMenuDropsAndRestoresLink() throws Exception {
        openWithCamera(320, 240, Color.RED);
        menu(3);
        // The reboot count rises and the link drops at once, before the prompt is answered.
        assertEquals(1, cam.getRebootCount());
        assertFalse(sdk.isConnected());
        assertPrompt(R.string.rebootOkTip);
        pump(300);
        // The frame held now must be replaced, which shows that new pictures arrive after the
        // camera comes back; the wait covers the reboot time plus 3 s.
        Bitmap before = act.lastFrame;
        assertTrue("back and playing", waitFor(() -> sdk.isConnected() && sdk.isPlaying() && act.lastFrame != before,
                LgcCamera.REBOOT_MS + 3000));
    }

    // ---- driving the screen ----

    private int light() {
        // The app's idea of the light level, compared with cam.getLight() for the camera's own.
        return sdk.getCurrentPlayerSettings().expIso;
    }

    /** Settings button, then a tap on the menu row (0 Wi-Fi, 1 resolution, 2 time limit, 3 reboot). */
    private void menu(int row) throws Exception {
        act.settingsBtn.performClick();
        // The row is found by its itemIndex anywhere in the menu popup.
        View item = find(act.mainMenuPopup.getContentView(), v -> v instanceof lxCenterItemView && ((lxCenterItemView) v).itemIndex == row);
        long t = SystemClock.uptimeMillis();
        // A down and an up at (1, 1), 50 ms apart, make a tap; pump then runs what it posts.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        pump(100);
    }

    /** Types into the open Wi-Fi form and presses OK. */
    private void type(String ssid, String pwd) {
        act.ssidInput.getEditView().setText(ssid);
        act.pwdInput.getEditView().setText(pwd);
        wifiButton(2);
    }

    private void wifiButton(int tag) {
        // The form's buttons are leaf views tagged with an Integer (1 clean, 2 OK); if none
        // matches, find returns null and performClick fails the test.
        find(act.wifiPopup.getContentView(), v -> !(v instanceof ViewGroup) && Integer.valueOf(tag).equals(v.getTag())).performClick();
    }

    private void assertPrompt(int message) {
        assertTrue(act.promptView.showing);
        assertEquals(act.getString(message), act.promptView.messageView.getText().toString());
    }

    private interface Match {
        boolean is(View v);
    }

    /**
     * Depth-first: the root itself, then each child in order; the first match wins, or null.
     */
    private static View find(View root, Match match) {
        if (match.is(root)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return found;
            }
        return null;
    }

    private File[] files(String type) {
        File[] list = act.getExternalFilesDir(type).listFiles();
        // listFiles gives null when the directory is missing, so an empty array keeps counts at 0.
        return list == null ? new File[0] : list;
    }

    /** The colour the view draws at its centre. */
    private static int centre(View view) {
        // At least 1 x 1 so a view not laid out still draws; for 800 x 450 the centre is (400,
        // 225).
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
    }
}
