/*
 * Runs ActCtrl and PlayerManager against JrCamera, a camera served from this process whose ports
 * replace RtspPlayer's static ports. It checks live view, the light button, the Wi-Fi form, reboot
 * and the camera's key events. Most tests call startLive first, while the packet test uses
 * RtspPlayer.Packet on its own. RtspPlayer and PlayerManager are singletons, so tearDown stops the
 * stream and heartbeat, resets connection state, exposure, Wi-Fi credentials and device type, and
 * restores the ports saved when the test instance was built.
 */
package com.hti.cvscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renberio.camtechfpv.ActCtrl;
import com.renberio.camtechfpv.myview.lxCenterItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import camera.JrCamera;
import unnamed.BaseController;
import unnamed.PlayerManager;
import unnamed.RtspPlayer;

/** The JR camera family: live view, light, Wi-Fi, reboot and key events 1, 2, 4 with the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class JrCameraTest {
    /**
     * JUnit builds a new instance for each test, so these hold the ports as they stood before this
     * test changed them.
     */
    private final int tcpPort0 = RtspPlayer.tcpPort, rtspPort0 = RtspPlayer.rtspPort;
    private final PlayerManager sdk = PlayerManager.getInstance();
    private JrCamera cam;
    private ActivityController<ActCtrl> ctrl;
    private ActCtrl act;

    /** A JR camera showing a blue 64x48 picture; the app started from its launcher and showing it. */
    private void startLive() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "jr");
        // The camera starts and the player is pointed at its control and video ports before the
        // launch, so the launched ActCtrl can reach it.
        cam = new JrCamera(TestSupport.jpeg(dir, "cam.jpg", 64, 48, Color.BLUE)).start();
        cam.rebootMs = 300;
        RtspPlayer.tcpPort = cam.tcpPort();
        RtspPlayer.rtspPort = cam.videoPort();
        ctrl = TestSupport.launch();
        act = ctrl.get();
        // Live means a frame has reached ActCtrl and the SDK reports playing, within 5000 ms.
        assertTrue("no picture", TestSupport.waitFor(() -> act.lastFrame != null && sdk.isPlaying(), 5000));
    }

    @After
    public void tearDown() {
        // Both are null when a test never called startLive.
        if (ctrl != null) ctrl.pause().stop().destroy();
        if (cam != null) cam.stop();
        RtspPlayer jr = RtspPlayer.getInstance();
        jr.stop();
        jr.stopHeartbeat();
        jr.state = BaseController.ConnectionEvent.Nil;
        // State left by tests: the light test sets expIso and the Wi-Fi test fills the credential
        // fields, so these go back to empty.
        jr.configState.expIso = 0;
        jr.wifiInfo.ssid = jr.wifiInfo.password = jr.packetParser.ssid = jr.packetParser.wifiPassword = null;
        sdk.deviceType = BaseController.DeviceType.Null;
        RtspPlayer.tcpPort = tcpPort0;
        RtspPlayer.rtspPort = rtspPort0;
    }

    @Test // the camera's picture is what the live view shows
    public void cameraPictureReachesLiveView() throws Exception {
        startLive();
        assertEquals(BaseController.DeviceType.JR, sdk.getDeviceType());
        assertEquals(64, act.lastFrame.getWidth());
        assertEquals(48, act.lastFrame.getHeight());
        View view = act.eglView;
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // eglView is drawn into a bitmap of its own size, and its centre pixel must be strongly
        // blue (blue above 200, red and green below 50), as in the camera's picture.
        int px = shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        assertTrue(Integer.toHexString(px), Color.blue(px) > 200 && Color.red(px) < 50 && Color.green(px) < 50);

        // After a full teardown and a fresh launch, a picture must come back within 3000 ms.
        ctrl.pause().stop().destroy(); // left, then started again from the launcher
        ctrl = TestSupport.launch();
        act = ctrl.get();
        assertTrue("no picture again", TestSupport.waitFor(() -> act.lastFrame != null, 3000));

        RtspPlayer jr = RtspPlayer.getInstance();
        // Calling the completion listener directly plays out the end of the stream. lastFrame is
        // cleared so the wait below counts only frames that arrive after the restart.
        jr.completionListener.onCompletion(jr.videoView); // the stream ends
        act.lastFrame = null;
        assertEquals(0, sdk.play());
        assertTrue("not restarted", TestSupport.waitFor(() -> act.lastFrame != null, 3000));
    }

    @Test // the light button steps 0→1→2→3→0 and each level reaches the camera
    public void lightButtonStepsLevelsToCamera() throws Exception {
        startLive();
        int[] icons = {R.drawable.dengpao1_nor, R.drawable.dengpao2_nor, R.drawable.dengpao3_nor, R.drawable.dengpao0_nor};
        // Click i sets level (i+1)%4, that is 1, 2, 3 and then 0, with icons dengpao1 to dengpao3
        // and then dengpao0; each level is also stored as expIso.
        for (int i = 0; i < 4; i++) {
            act.lightBtn.performClick();
            assertEquals((i + 1) % 4, act.lightBtn.reservedInt);
            assertEquals(icons[i], act.lightBtn.normalResId);
            assertEquals((i + 1) % 4, sdk.getCurrentPlayerSettings().expIso);
        }
        // The camera receives the levels asynchronously, so the test waits for all four and then
        // checks their order.
        assertTrue(TestSupport.waitFor(() -> cam.lights.size() == 4, 3000));
        assertEquals(Arrays.asList(1, 2, 3, 0), cam.lights);
        assertTrue(sdk.setExposureIso(1) >= 0);
    }

    @Test // Wi-Fi: the form fills from the camera's replies (10, 11); Apply sets them; OK reboots
    public void wifiFormShowsAndAppliesCameraCredentials() throws Exception {
        startLive();
        // Credentials are set on the camera before the menu opens, so the form can hold them only
        // if they were read from the camera.
        cam.ssid = "Shop-Cam";
        cam.password = "shop1234";
        act.settingsBtn.performClick();
        // Menu item 0 opens the Wi-Fi popup.
        tapMenuItem(0);
        assertTrue(act.wifiPopup.isShowing());
        assertTrue("form not filled", TestSupport.waitFor(() ->
                "Shop-Cam".equals(act.ssidInput.getText()) && "shop1234".equals(act.pwdInput.getText()), 3000));

        act.ssidInput.getEditView().setText("NewCam");
        act.pwdInput.getEditView().setText("abcdefgh");
        // The button labelled setWds_OkBtn applies the form. The camera must hold the new values
        // within 3000 ms, and the popup must close with the tip shown.
        button(act.wifiPopup.getContentView(), act.getString(R.string.setWds_OkBtn)).performClick();
        assertTrue("camera kept " + cam.ssid + "/" + cam.password, TestSupport.waitFor(() ->
                "NewCam".equals(cam.ssid) && "abcdefgh".equals(cam.password), 3000));
        assertFalse(act.wifiPopup.isShowing());
        assertEquals(act.getString(R.string.wifiSetInFoOkTip), act.promptView.messageView.getText().toString());

        // The prompt's right button makes the camera reboot once and opens the system Wi-Fi
        // settings screen.
        act.promptView.rightButton.performClick();
        assertTrue(TestSupport.waitFor(() -> cam.reboots == 1, 3000));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
    }

    @Test // reboot drops and restores the link, and losing the link stops a recording
    public void rebootFromMenuDropsAndRestoresLink() throws Exception {
        startLive();
        // A recording is started first so that the link drop can be seen stopping it.
        act.modeBtn.performClick();
        act.recordBtn.performClick();
        assertEquals(2, act.eglView.getRecState());

        act.settingsBtn.performClick();
        // Menu item 3 asks the camera to reboot.
        tapMenuItem(3);
        assertEquals(act.getString(R.string.rebootOkTip), act.promptView.messageView.getText().toString());
        // The drop may end before the test looks; the recording it stops stays stopped.
        assertTrue("link kept", TestSupport.waitFor(() -> act.eglView.getRecState() == 0, 3000));
        assertEquals(1, cam.reboots);
        assertFalse(act.recordBtn.getSel());

        // Cleared so the wait needs a frame from the restored link; it allows 8000 ms because the
        // camera reboots first.
        act.lastFrame = null;
        assertTrue("link not back", TestSupport.waitFor(() -> sdk.isConnected() && act.lastFrame != null, 8000));
    }

    @Test // photos and recordings from the camera: key 1 takes a photo, 2 starts and 4 stops a recording
    public void cameraKeysTakePhotoAndRecord() throws Exception {
        startLive();
        File pictures = act.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        cam.sendKey(1);
        // Key 1 must produce exactly one photo, sized 640x320 rather than the camera's 64x48.
        assertTrue("no photo", TestSupport.waitFor(() -> files(pictures, ".jpg").length == 1, 3000));
        Bitmap photo = BitmapFactory.decodeFile(files(pictures, ".jpg")[0].getPath());
        assertEquals(640, photo.getWidth());
        assertEquals(320, photo.getHeight());
        assertEquals(act.getString(R.string.photoFinish), ShadowToast.getTextOfLatestToast());

        cam.sendKey(2);
        // Key 2 starts a recording whose file sits in the movies directory with a ".pic" thumbnail
        // beside it.
        assertTrue("not recording", TestSupport.waitFor(() -> act.eglView.getRecState() == 2 && act.recordBtn.getSel(), 3000));
        File video = new File(act.videoPath);
        assertEquals(act.getExternalFilesDir(Environment.DIRECTORY_MOVIES), video.getParentFile());
        assertTrue(new File(video.getPath() + ".pic").isFile());
        // Key 4 stops the recording and must leave a non-empty file.
        cam.sendKey(4);
        assertTrue("still recording", TestSupport.waitFor(() -> act.eglView.getRecState() == 0 && !act.recordBtn.getSel(), 3000));
        assertTrue(video.length() > 0);
    }

    @Test // Packet.parse: a short frame, wrong flag, wrong length or wrong checksum changes nothing
    public void packetParseRejectsBadFramesLeavingStateAlone() {
        RtspPlayer.Packet packet = new RtspPlayer.Packet();
        List<String> heard = new ArrayList<>();
        // A proxy listener records the name of each method called on it, so the test can see
        // whether any callback fired.
        RtspPlayer.PlayerListener listener = (RtspPlayer.PlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RtspPlayer.PlayerListener.class}, (p, m, a) -> {
                    heard.add(m.getName());
                    return null;
                });
        // Three copies of a valid 0x06 frame each change one byte: the first, the third and the
        // last.
        byte[] good = RtspPlayer.Packet.buildPacket(0x06, "CamX".getBytes());
        byte[] flag = good.clone(), length = good.clone(), sum = good.clone();
        flag[0] = (byte) 0xAB;
        length[2] = 5;
        sum[sum.length - 1]++;
        RtspPlayer jr = RtspPlayer.getInstance();
        // A 3-byte frame gives -1, and the altered copies give -2, -3 and -4. None of them may set
        // ssid or call the listener.
        assertEquals(-1, packet.parse(jr, Arrays.copyOf(good, 3), listener));
        assertEquals(-2, packet.parse(jr, flag, listener));
        assertEquals(-3, packet.parse(jr, length, listener));
        assertEquals(-4, packet.parse(jr, sum, listener));
        assertNull(packet.ssid);
        assertTrue(heard.toString(), heard.isEmpty());

        // Only the unaltered frame is accepted: it returns 0, sets ssid to "CamX" and makes
        // exactly one onEvent call.
        assertEquals(0, packet.parse(jr, good, listener));
        assertEquals("CamX", packet.ssid);
        assertEquals(Arrays.asList("onEvent"), heard);
    }

    /** Taps (down, up) the settings menu's item of that index, as a finger does. */
    private void tapMenuItem(int index) {
        // The item is found by its itemIndex field, not by its title.
        lxCenterItemView item = find(act.mainMenuPopup.getContentView(), lxCenterItemView.class, v -> v.itemIndex == index);
        assertNotNull("no menu item " + index, item);
        // A touch down and then up at (1, 1) inside the item.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            item.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private static TextView button(View root, String text) {
        // contentEquals compares the text as a CharSequence, so a styled or plain text matches
        // alike.
        TextView button = find(root, TextView.class, v -> text.contentEquals(v.getText()));
        assertNotNull("no button " + text, button);
        return button;
    }

    /**
     * Predicate for find, applied only to views already of the wanted type.
     */
    private interface Match<T> {
        boolean test(T view);
    }

    /**
     * Depth-first from view itself, returning the first match, or null when none exists.
     */
    private static <T extends View> T find(View view, Class<T> type, Match<T> match) {
        if (type.isInstance(view) && match.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static File[] files(File dir, String suffix) {
        // A null result (missing directory) becomes an empty array so callers can read its length.
        File[] found = dir.listFiles((d, name) -> name.endsWith(suffix));
        return found == null ? new File[0] : found;
    }
}
