/*
 * Drives ActCtrl's snapshot, mode and record buttons and its settings popups against the live
 * picture that LgcCamera serves. It then checks the toasts, sounds and timer text, and the files
 * written to the pictures and movies directories. Every screen is opened through open(), which
 * records its controller so tearDown can close it. tearDown also stops LgcCamera and puts back the
 * static CaptureConfig fields and RtspPlayer.tcpPort, because statics carry over from one test to
 * the next. Capture settings are chosen through the same taps a user makes, via choose() and
 * menu(), so the popups are covered along with the capture code.
 */
package com.hti.cvscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lgProLib.LgcCamera;
import com.renberio.camtechfpv.ActCtrl;
import com.renberio.camtechfpv.ActCtrl.CaptureConfig;
import com.renberio.camtechfpv.lxApplication;
import com.renberio.camtechfpv.myview.lxCenterItemView;
import com.renberio.camtechfpv.myview.lxSelItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.PathUtil;
import unnamed.RtspPlayer;

/** Photos, recordings, the mode button and their settings, from ActCtrl with the Lgc stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class CaptureTest {
    /**
     * Opaque colour of the camera picture. assertPicture compares its red, green and blue bytes
     * (0x20, 0x80, 0xC0) with the photo's centre pixel and ignores alpha; each byte may differ by
     * up to 12 to allow for lossy JPEG.
     */
    private static final int COLOR = 0xFF2080C0;
    /**
     * Controller of every ActCtrl a test opens, closed in tearDown so no activity outlives its
     * test.
     */
    private final List<ActivityController<ActCtrl>> screens = new ArrayList<>();
    /**
     * RtspPlayer.tcpPort as it stood before setUp changed it; tearDown puts it back.
     */
    private int savedTcpPort;

    @Before
    public void setUp() throws IOException {
        savedTcpPort = RtspPlayer.tcpPort;
        // Port 0 asks the system for a free port. The socket closes at the end of the try, so
        // RtspPlayer finds nothing listening on the port it is given.
        try (ServerSocket s = new ServerSocket(0)) {
            RtspPlayer.tcpPort = s.getLocalPort(); // no JR camera answers
        }
    }

    @After
    public void tearDown() {
        LgcCamera.stop();
        for (ActivityController<ActCtrl> c : screens) c.close();
        // Defaults a fresh process starts with: index 2 and a limit of 0, which never stops a
        // recording. Tests that pick a resolution or limit change these statics, and later tests
        // expect the defaults.
        CaptureConfig.resolutionIdx = 2;
        CaptureConfig.recordTms = 0;
        CaptureConfig.recordTmsInUse = 0;
        RtspPlayer.tcpPort = savedTcpPort;
    }

    @Test
    public void photoAtChosenResolution() throws Exception {
        ActCtrl a = liveScreen();
        // The first photo uses the default resolution, so the 800x600 camera picture is saved as
        // 640x320.
        a.snapshotBtn.performClick();
        assertEquals(a.getString(R.string.photoFinish), ShadowToast.getTextOfLatestToast());
        assertTrue("shutter sound", sounds().wasResourcePlayed(R.raw.takephoto));
        // The name must be "Picture" plus 17 digits and ".jpg", and the directory must hold
        // exactly this one file.
        File first = only(pictures(a), "Picture\\d{17}\\.jpg");
        assertPicture(first, 640, 320);

        // Opens the resolution menu and picks the row whose label is 1280*720.
        choose(a, R.string.setWds_pexlset, "1280*720");
        a.snapshotBtn.performClick();
        List<File> all = pictures(a);
        // The first photo is still in the directory, so it is dropped from the list; only() then
        // checks that exactly one new file exists and that it is 1280x720.
        all.remove(first);
        assertPicture(only(all, "Picture\\d{17}\\.jpg"), 1280, 720);
    }

    @Test
    public void captureRefusedOfflineAndWithoutStream() throws Exception {
        ActivityController<ActCtrl> c = open();
        ActCtrl a = c.get();
        // No LgcCamera is running yet and tcpPort has no listener, so after 300 ms of pumping
        // ActCtrl has no camera. Each capture button must answer with the disconnect tip.
        TestSupport.pump(300);
        a.snapshotBtn.performClick();
        assertEquals(a.getString(R.string.disConnectTip), ShadowToast.getTextOfLatestToast());
        // Mode swaps the snapshot button for the record button, so the record path is also tried
        // while disconnected.
        a.modeBtn.performClick();
        a.recordBtn.performClick();
        assertEquals(a.getString(R.string.disConnectTip), ShadowToast.getTextOfLatestToast());
        assertRefused(a);

        // Second half: the link is up but the stream is stopped, and both buttons must now answer
        // with enableFail instead.
        LgcCamera.start(picture());
        assertTrue("live picture", TestSupport.waitFor(() -> a.sdk.isPlaying() && a.lastFrame != null, 5000));
        c.pause(); // ActCtrl.onPause stops the stream; the link stays
        assertTrue(a.sdk.isConnected() && !a.sdk.isPlaying());
        // Toasts are cleared before each click so the assertion sees the toast that click made,
        // not an older one with the same text.
        ShadowToast.reset();
        a.recordBtn.performClick();
        assertEquals(a.getString(R.string.enableFail), ShadowToast.getTextOfLatestToast());
        a.modeBtn.performClick();
        ShadowToast.reset();
        a.snapshotBtn.performClick();
        assertEquals(a.getString(R.string.enableFail), ShadowToast.getTextOfLatestToast());
        // Neither half may leave a file or a running recording behind.
        assertRefused(a);
    }

    @Test
    public void recordWithThumbnailAndTimer() throws Exception {
        ActCtrl a = liveScreen();
        // In photo mode only the snapshot button shows; one mode click swaps the two.
        assertEquals(View.VISIBLE, a.snapshotBtn.getVisibility());
        assertEquals(View.GONE, a.recordBtn.getVisibility());
        a.modeBtn.performClick();
        assertEquals(View.VISIBLE, a.recordBtn.getVisibility());
        assertEquals(View.GONE, a.snapshotBtn.getVisibility());

        // Starting a recording writes both files at once: the recording, named by 17 digits and
        // ".mp4", and a thumbnail whose path is the recording path plus ".pic".
        a.recordBtn.performClick();
        assertTrue(a.recordBtn.getSel());
        assertEquals(View.VISIBLE, a.recordTimeText.getVisibility());
        assertEquals("00:00", a.recordTimeText.getText().toString());
        File mp4 = only(movies(a, ".mp4"), "\\d{17}\\.mp4");
        File pic = new File(mp4.getPath() + ".pic");
        assertNotNull("thumbnail " + pic, BitmapFactory.decodeFile(pic.getPath()));

        // idleFor advances the main looper's clock by one second without waiting in real time;
        // after that the timer must read 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("timer counts", TestSupport.waitFor(() -> a.recordTimeText.getText().toString().equals("00:01"), 2000));
        // Real time passes here so the camera can deliver frames, since assertStopped needs at
        // least two in the file.
        TestSupport.pump(300); // a few camera frames
        // Sounds played so far are forgotten, so the stop sound check in assertStopped sees only
        // what the stop click played.
        sounds().clearPlayed();
        a.recordBtn.performClick();
        assertStopped(a, mp4, 640, 320);
    }

    @Test
    public void recordingStopsAfterChosenLimit() throws Exception {
        ActCtrl a = liveScreen();
        // Three minutes is 180 s. After 179 s of looper time the timer reads 02:59 and recState is
        // still 2 (recording). Two seconds more reach 181 s, past the limit, and recState must
        // fall to 0.
        choose(a, R.string.setWds_rectset, a.getString(R.string.rectms_3min));
        a.modeBtn.performClick();
        a.recordBtn.performClick();
        File mp4 = only(movies(a, ".mp4"), "\\d{17}\\.mp4");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertTrue(TestSupport.waitFor(() -> a.recordTimeText.getText().toString().equals("02:59"), 2000));
        assertEquals("still recording before the limit", 2, a.eglView.getRecState());
        // Cleared so that the stop sound asserted later comes from the automatic stop.
        sounds().clearPlayed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("stops past the limit", TestSupport.waitFor(() -> a.eglView.getRecState() == 0, 1000));
        assertStopped(a, mp4, 640, 320);
    }

    @Test
    public void settingsKeptInNewActCtrl() throws Exception {
        ActivityController<ActCtrl> c = open();
        choose(c.get(), R.string.setWds_pexlset, "1280*720");
        choose(c.get(), R.string.setWds_rectset, c.get().getString(R.string.rectms_5min));
        // Clearing the two statics after closing means the checks below pass only if the new
        // ActCtrl restores the choices itself rather than finding them still in memory.
        c.close();
        CaptureConfig.resolutionIdx = 2; // a new process starts from the defaults
        CaptureConfig.recordTms = 0;

        ActCtrl b = open().get();
        assertEquals("1280*720", label(b, menu(b, R.string.setWds_pexlset).adapter.getSelectedItem()));
        assertEquals(b.getString(R.string.rectms_5min), label(b, menu(b, R.string.setWds_rectset).adapter.getSelectedItem()));
        // The restored resolution must reach CaptureConfig as well as the menu's selection.
        assertEquals(new Point(1280, 720), CaptureConfig.getCurrentPoint());
    }

    @Test
    public void captureConfigRules() throws Exception {
        // Indexes out of range on either side fall back to 640x320.
        for (int idx : new int[]{-1, 4, 99})
            assertEquals("index " + idx, new Point(640, 320), CaptureConfig.pointForIndex(idx));
        // Each option's svl label must spell its point; for example, the point (1280, 720) must
        // carry the label "1280*720".
        for (lxSelItemView.Item item : CaptureConfig.resolutionOptions) {
            Point p = CaptureConfig.pointForIndex(item.uid);
            assertEquals(item.svl, p.x + "*" + p.y);
        }

        // With limit 0, 11 minutes of looper time leave the timer at 11:00 and recState at 2.
        ActCtrl a = liveScreen(); // limit 0 (default)
        a.modeBtn.performClick();
        a.recordBtn.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertTrue(TestSupport.waitFor(() -> a.recordTimeText.getText().toString().equals("11:00"), 2000));
        assertEquals("limit 0 never stops", 2, a.eglView.getRecState());
        // A 3-minute limit chosen at 11:00 is long exceeded after 4 more minutes (15:00 in total),
        // yet recState must stay 2.
        choose(a, R.string.setWds_rectset, a.getString(R.string.rectms_3min));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // Gives any stop that the idle time set off 400 ms of real time to happen before the
        // check.
        TestSupport.pump(400);
        assertEquals("a limit chosen mid-recording leaves the running one alone", 2, a.eglView.getRecState());
    }

    // ---- helpers ----

    private ActivityController<ActCtrl> open() {
        // Registering the controller here is what lets tearDown close the screens a test leaves
        // open.
        ActivityController<ActCtrl> c = TestSupport.launch();
        screens.add(c);
        return c;
    }

    private File picture() throws IOException {
        // Writes an 800x600 JPEG of COLOR into the app cache, so the size of each saved photo
        // shows the chosen resolution rather than the camera's.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cam");
        return TestSupport.jpeg(dir, "scene.jpg", 800, 600, COLOR);
    }

    /** ActCtrl showing the Lgc stand-in's live picture. */
    private ActCtrl liveScreen() throws Exception {
        // LgcCamera starts before ActCtrl is created. The screen counts as live only once the SDK
        // plays and a frame has arrived, within 5000 ms.
        LgcCamera.start(picture());
        ActCtrl a = open().get();
        assertTrue("live picture", TestSupport.waitFor(() -> a.sdk.isPlaying() && a.lastFrame != null, 5000));
        return a;
    }

    private static ShadowSoundPool sounds() {
        // Robolectric shadow of the application's shared SoundPool; it records which sound
        // resources were played.
        return shadowOf(lxApplication.soundPool);
    }

    /** Settings button, the menu row titled menuTitle, and the option labelled option. */
    private void choose(ActCtrl a, int menuTitle, String option) {
        lxSelItemView sel = menu(a, menuTitle);
        for (int i = 0; i < sel.adapter.getCount(); i++) {
            // Options match by the label the user sees (svl text or the tid string), and the first
            // match is clicked.
            if (option.equals(label(a, (lxSelItemView.Item) sel.adapter.getItem(i)))) {
                sel.listView.performItemClick(null, i, 0);
                a.selectPopup.dismiss();
                return;
            }
        }
        // Reached only when no row's label equals option.
        throw new AssertionError("no option " + option);
    }

    private lxSelItemView menu(ActCtrl a, int menuTitle) {
        a.settingsBtn.performClick();
        lxCenterItemView row = null;
        // Every menu row is scanned and the last one whose title matches wins. No match leaves row
        // null, which fails the assertNotNull below.
        for (lxCenterItemView v : find(a.mainMenuPopup.getContentView(), lxCenterItemView.class, new ArrayList<>()))
            if (v.titleText.getText().toString().equals(a.getString(menuTitle))) row = v;
        assertNotNull("menu row " + a.getString(menuTitle), row);
        // A touch down and then up at (5, 5) inside the row opens its submenu. Each event is
        // recycled after dispatch because obtain() takes it from a shared pool.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, 5, 5, 0);
            row.dispatchTouchEvent(e);
            e.recycle();
        }
        // Opening the submenu must have closed the main menu popup.
        assertFalse(a.mainMenuPopup.isShowing());
        // Returns the first selector found in the select popup.
        return find(a.selectPopup.getContentView(), lxSelItemView.class, new ArrayList<>()).get(0);
    }

    private static String label(ActCtrl a, lxSelItemView.Item item) {
        // A null item (nothing selected) gives null; a literal svl label wins over the tid string
        // resource.
        return item == null ? null : item.svl != null ? item.svl : a.getString(item.tid);
    }

    /**
     * Depth-first, root included; every match is appended to out, which is also the return value.
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    private static List<File> files(File dir) {
        // listFiles returns null for a missing directory, which gives an empty list here;
        // subdirectories are skipped.
        File[] list = dir.listFiles();
        List<File> out = new ArrayList<>();
        if (list != null) for (File f : list) if (f.isFile()) out.add(f);
        return out;
    }

    private static List<File> pictures(ActCtrl a) {
        return files(new File(PathUtil.getDirectory(a, Environment.DIRECTORY_PICTURES)));
    }

    private static List<File> movies(ActCtrl a, String suffix) {
        List<File> out = new ArrayList<>();
        // An empty suffix matches every file, which is how assertRefused checks that the movies
        // directory holds nothing at all.
        for (File f : files(new File(PathUtil.getDirectory(a, Environment.DIRECTORY_MOVIES))))
            if (f.getName().endsWith(suffix)) out.add(f);
        return out;
    }

    private static File only(List<File> files, String nameRegex) {
        // The failure message lists the files found.
        assertEquals(files.toString(), 1, files.size());
        assertTrue(files.get(0).getName(), files.get(0).getName().matches(nameRegex));
        return files.get(0);
    }

    /** A JPEG of w x h showing the camera's picture. */
    private static void assertPicture(File file, int w, int h) {
        Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
        assertNotNull(file.getName(), bmp);
        assertEquals(w + "x" + h, bmp.getWidth() + "x" + bmp.getHeight());
        // Centre pixel, for example (320, 160) for a 640x320 photo. Shifts 0, 8 and 16 select the
        // blue, green and red bytes.
        int px = bmp.getPixel(w / 2, h / 2);
        for (int shift = 0; shift <= 16; shift += 8)
            assertEquals("colour " + Integer.toHexString(px), (COLOR >> shift) & 0xFF, (px >> shift) & 0xFF, 12);
    }

    private static void assertRefused(ActCtrl a) {
        assertTrue(pictures(a).isEmpty());
        assertTrue(movies(a, "").isEmpty());
        assertFalse(a.recordBtn.getSel());
        assertEquals(View.GONE, a.recordTimeText.getVisibility());
    }

    /** The recording ended: timer hidden, stop sound, and the file a finished list of w x h frames. */
    private static void assertStopped(ActCtrl a, File mp4, int w, int h) throws IOException {
        // recState 0 means not recording, as opposed to 2 while recording.
        assertEquals(0, a.eglView.getRecState());
        assertFalse(a.recordBtn.getSel());
        assertEquals(View.GONE, a.recordTimeText.getVisibility());
        assertTrue("stop sound", sounds().wasResourcePlayed(R.raw.recode_stop));
        int frames = 0;
        long last = -1;
        // Reads the file as a series of records, each an 8-byte timestamp, a 4-byte length and
        // then that many JPEG bytes, in DataInputStream's big-endian order, until no bytes remain.
        try (DataInputStream in = new DataInputStream(new FileInputStream(mp4))) {
            while (in.available() > 0) {
                long t = in.readLong();
                byte[] jpeg = new byte[in.readInt()];
                in.readFully(jpeg);
                // Timestamps must not decrease; last starts at -1 so the first one passes.
                assertTrue(t >= last);
                last = t;
                Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                assertEquals(w + "x" + h, bmp.getWidth() + "x" + bmp.getHeight());
                frames++;
            }
        }
        // At least two decodable frames of w x h prove that frames were written between start and
        // stop.
        assertTrue("frames " + frames, frames >= 2);
    }
}
