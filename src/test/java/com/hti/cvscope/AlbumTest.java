/*
 * Robolectric tests that walk the album screens on files the test writes into the same folders
 * PathUtil gives the app, one of them a video recorded through the app's record button. Each
 * activity is reached from the one that started it by open. Every controller is kept in opened, so
 * a screen can later be resumed or closed and tearDown can destroy whatever is left. record starts
 * LgcCamera on a generated JPEG, waits for frames and records for at least the given time.
 */
package com.hti.cvscope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lgProLib.LgcCamera;
import com.renberio.camtechfpv.ActAlbum;
import com.renberio.camtechfpv.ActCtrl;
import com.renberio.camtechfpv.ActFTypeSel;
import com.renberio.camtechfpv.myview.lgTouchView;
import com.torsavik.ActPhoto;
import com.torsavik.ActPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.DeviceViewUtils;
import unnamed.MediaGridAdapter;
import unnamed.PathUtil;

/** The album side (file types, album, viewer, player) on files of the test's own, one a video the app records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class AlbumTest {
    /**
     * launch and open add each controller here. close removes the one it destroys, so tearDown
     * never destroys a screen twice.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        // The camera is stopped first, then the screens are destroyed newest first, the reverse of
        // the order they were opened.
        LgcCamera.stop();
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
    }

    @Test
    public void recordingIsCountedListedAndPlayed() throws Exception {
        ActCtrl ctrl = record(2100);
        File video = recorded();
        // broken has a video extension but no frames, and its 1999 name gives the second page's
        // title. stray is not a media type and empty has zero length; the type screen is expected
        // to remove both.
        File broken = write("19990101000000000.mp4", "no frames");
        File stray = write("notes.txt", "x");
        File empty = write("20000101000000000.mp4", "");

        ShadowView.clickOn(ctrl.albumBtn);
        ActFTypeSel types = open(ctrl, ActFTypeSel.class);
        // Two videos are counted, the recording and broken, and no pictures, because record's JPEG
        // sits in the cache folder.
        assertEquals("0", types.pictureCountView.getText().toString());
        assertEquals("2", types.recordCountView.getText().toString());
        assertFalse(stray.exists() || empty.exists());
        // Opening the type screen is expected to leave a .pic thumbnail beside the recording.
        assertTrue(new File(video + ".pic").exists());

        ShadowView.clickOn(types.recordButton);
        ActAlbum album = open(types, ActAlbum.class);
        // The list must come in reverse name order with the recording first, and the 1999 name
        // last.
        assertEquals(Arrays.asList(video.getPath(), broken.getPath()), paths(album));
        View cell = album.filesGridView.getChildAt(0);
        // The flag image is shown on video cells. viewerShowsInfoSharesAndDeletes expects GONE on
        // picture cells.
        assertEquals(View.VISIBLE, ((MediaGridAdapter.ViewHolder) cell.getTag()).flagImage.getVisibility());

        album.filesGridView.performItemClick(cell, 0, 0);
        ActPhoto photo = open(album, ActPhoto.class);
        assertEquals("1/2", photo.countText.getText().toString());
        assertEquals(MediaGridAdapter.formatDateFromName(video.getName()), photo.titleText.getText().toString());
        ShadowView.clickOn(playButton(photo, video));
        ActPlayer player = open(photo, ActPlayer.class);
        // The player has to reach 1 second of a 2 second total within 5000 ms.
        assertTrue(TestSupport.waitFor(() -> player.timeText.getText().toString().equals("00:01/00:02"), 5000));

        // The click pauses playback. After 300 ms the time text and progress are captured, and
        // they must be unchanged 500 ms later.
        ShadowView.clickOn(player.playButton);
        TestSupport.pump(300);
        String held = player.timeText.getText() + " " + player.timeProgress.getProgress();
        TestSupport.pump(500);
        assertEquals(held, player.timeText.getText() + " " + player.timeProgress.getProgress());
        resume(player); // paused by the user, the app goes to the background and comes back

        // A drag ten widths past the middle overshoots the end. The position is expected to stop
        // 1000 ms short of the duration, e.g. 1500 for a 2500 ms video, and the player then
        // finishes by itself.
        drag(player.touchView, 10 * player.touchView.viewWidth);
        long duration = player.avPlayer.GetDurTimeMs();
        assertEquals(duration - 1000, player.avPlayer.GetCurTimeMs());
        assertTrue(TestSupport.waitFor(player::isFinishing, 5000));

        photo.viewPager.setCurrentItem(1);
        assertEquals("2/2", photo.countText.getText().toString());
        // "19990101000000000" reads as year, month, day, hour, minute and second, so it becomes
        // "1999-01-01 00:00:00". The trailing millisecond digits are not shown.
        assertEquals("1999-01-01 00:00:00", photo.titleText.getText().toString());
        ShadowView.clickOn(playButton(photo, broken));
        ActPlayer failed = open(photo, ActPlayer.class);
        // 600 ms of main-looper time pass before the open-failure toast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(failed.getString(R.string.ShowMsg_OpenFail), ShadowToast.getTextOfLatestToast());
        ShadowView.clickOn(failed.backButton);
        assertTrue(failed.isFinishing());

        ShadowView.clickOn(playButton(photo, video)); // left again within half a second
        // The player is destroyed right away. The following 600 ms idle runs whatever it had
        // queued on the main looper after leaving.
        close(open(photo, ActPlayer.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void seekBarMapsDragOntoARangeNotStartingAtZero() {
        // The bar is 200 px wide and its range 1..3 does not start at 0. A drag of 0 leaves the
        // value at 2. A 50 px drag is a quarter of the width, a quarter of the range of 2 is 0.5,
        // so the value becomes 2.5.
        lgTouchView bar = new lgTouchView(RuntimeEnvironment.getApplication(), null);
        bar.setLayoutParams(new FrameLayout.LayoutParams(200, 20));
        bar.minValue = 1;
        bar.maxValue = 3;
        bar.currentValue = 2;
        drag(bar, 0);
        assertEquals(2, bar.currentValue, 0.001);
        drag(bar, 50);
        assertEquals(2.5, bar.currentValue, 0.001);
    }

    @Test
    public void viewerShowsInfoSharesAndDeletes() throws Exception {
        File older = TestSupport.jpeg(folder(Environment.DIRECTORY_PICTURES), "Picture20240102030405000.jpg", 64, 48, 0xFFCC0000);
        File newer = TestSupport.jpeg(folder(Environment.DIRECTORY_PICTURES), "Picture20240506070809000.jpg", 80, 60, 0xFF00CC00);
        ActCtrl ctrl = launch();
        ShadowView.clickOn(ctrl.albumBtn);
        ActFTypeSel types = open(ctrl, ActFTypeSel.class);
        assertEquals("2", types.pictureCountView.getText().toString());
        ShadowView.clickOn(types.pictureButton);
        ActAlbum album = open(types, ActAlbum.class);
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), paths(album));
        // The list is newest first, so index 1 is the older picture and the viewer opens on page
        // "2/2".
        View cell = album.filesGridView.getChildAt(1);
        assertEquals(View.GONE, ((MediaGridAdapter.ViewHolder) cell.getTag()).flagImage.getVisibility());

        album.filesGridView.performItemClick(cell, 1, 0);
        ActPhoto photo = open(album, ActPhoto.class);
        assertEquals("2/2", photo.countText.getText().toString());
        assertEquals("2024-01-02 03:04:05", photo.titleText.getText().toString());

        ShadowView.clickOn(photo.fileInfoButton);
        ViewGroup popup = (ViewGroup) photo.fileInfoPopup.getContentView();
        // The info text is the popup's last child. It must carry the name, pixel size and
        // formatted file size.
        String info = ((TextView) popup.getChildAt(popup.getChildCount() - 1)).getText().toString();
        assertTrue(info, info.contains("Name: " + older.getName()) && info.contains("Size (px): 64x48")
                && info.contains("File size: " + DeviceViewUtils.formatSize(older.length())));
        photo.fileInfoPopup.dismiss();

        ShadowView.clickOn(photo.shareButton);
        // Sharing starts a chooser whose wrapped intent streams a content URI from the app's file
        // provider, ending in the file's name.
        Intent chooser = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", uri.getScheme());
        assertEquals("com.hti.cvscope.fileprovider", uri.getAuthority());
        assertEquals(older.getName(), uri.getLastPathSegment());

        ShadowView.clickOn(photo.deleteButton);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(older.exists());
        // The negative button is the one that deletes. The file must survive until it is clicked
        // and be gone afterwards.
        ShadowView.clickOn(confirm.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(older.exists());
        // With one picture left, the viewer counts "1/1" and shows the newer picture's date.
        assertEquals("1/1", photo.countText.getText().toString());
        assertEquals("2024-05-06 07:08:09", photo.titleText.getText().toString());

        ShadowView.clickOn(photo.returnButton);
        assertTrue(photo.isFinishing());
        // The viewer returns the deleted paths under "DelPaths". Feeding that result back to the
        // album drops the path from its list.
        Intent result = shadowOf(photo).getResultIntent();
        assertEquals(Arrays.asList(older.getPath()), Arrays.asList(result.getStringArrayExtra("DelPaths")));
        shadowOf(album).receiveResult(photo.getIntent(), shadowOf(photo).getResultCode(), result);
        assertEquals(Arrays.asList(newer.getPath()), paths(album));
        // Coming back to the type screen must count the pictures again.
        resume(types);
        assertEquals("1", types.pictureCountView.getText().toString());
    }

    @Test
    public void selectedVideoGoesWithItsPicAfterConfirming() throws Exception {
        ActCtrl ctrl = record(300);
        File video = recorded();
        File pic = new File(video + ".pic");
        ShadowView.clickOn(ctrl.albumBtn);
        ActFTypeSel types = open(ctrl, ActFTypeSel.class);
        ShadowView.clickOn(types.recordButton);
        ActAlbum album = open(types, ActAlbum.class);

        // In select mode a tap selects the cell. Deleting only shows the prompt, and both files
        // stay until its right button confirms.
        ShadowView.clickOn(album.selectButton);
        album.filesGridView.performItemClick(album.filesGridView.getChildAt(0), 0, 0);
        ShadowView.clickOn(album.deleteButton);
        assertTrue(album.promptView.showing);
        assertTrue(video.exists() && pic.exists());
        ShadowView.clickOn(album.promptView.rightButton);
        // The recording and its .pic go together. The emptied album leaves select mode.
        assertFalse(video.exists() || pic.exists());
        assertEquals(0, album.fileAdapter.getCount());
        assertFalse(album.fileAdapter.isSelectionMode());
        resume(types);
        assertEquals("0", types.recordCountView.getText().toString());
    }

    @Test
    public void emptyFolderGivesTipAndDeleteWaitsForASelection() throws Exception {
        TestSupport.jpeg(folder(Environment.DIRECTORY_PICTURES), "Picture20240102030405000.jpg", 64, 48, 0xFFCC0000);
        File newer = TestSupport.jpeg(folder(Environment.DIRECTORY_PICTURES), "Picture20240506070809000.jpg", 64, 48, 0xFF00CC00);
        ActCtrl ctrl = launch();
        ShadowView.clickOn(ctrl.albumBtn);
        ActFTypeSel types = open(ctrl, ActFTypeSel.class);
        ShadowView.clickOn(types.recordButton);
        ActAlbum videos = open(types, ActAlbum.class);
        // The videos folder is empty here, so the album shows the no-file tip and select stays
        // disabled.
        assertEquals(videos.getString(R.string.tip_NoFile), ShadowToast.getTextOfLatestToast());
        assertFalse(videos.selectButton.isEnabled());

        ShadowView.clickOn(types.pictureButton);
        ActAlbum pictures = open(types, ActAlbum.class);
        ShadowView.clickOn(pictures.selectButton);
        // Delete is disabled until a cell is chosen. Cell 0 is the newer picture, so it is the one
        // selected.
        assertFalse(pictures.deleteButton.isEnabled());
        pictures.filesGridView.performItemClick(pictures.filesGridView.getChildAt(0), 0, 0);
        assertTrue(pictures.deleteButton.isEnabled());
        assertArrayEquals(new String[]{newer.getPath()}, pictures.fileAdapter.getSelectedPaths());
    }

    private ActCtrl launch() {
        ActivityController<ActCtrl> launched = TestSupport.launch();
        opened.add(launched);
        return launched.get();
    }

    /** Starts the stand-in Lgc camera and the app, and records ms through the record button. */
    private ActCtrl record(long ms) throws Exception {
        // The camera's picture goes in the cache folder, not the pictures folder, so it is never
        // counted in the album.
        File picture = TestSupport.jpeg(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg", 320, 240, 0xFF3366CC);
        LgcCamera.start(picture);
        ActCtrl ctrl = launch();
        // Waits up to 10 s for the first frame before recording.
        assertTrue(TestSupport.waitFor(() -> ctrl.lastFrame != null, 10000));
        ShadowView.clickOn(ctrl.modeBtn);
        ShadowView.clickOn(ctrl.recordBtn);
        // The record button's selected state shows recording is on. It is checked on both clicks.
        assertTrue(ctrl.recordBtn.getSel());
        // until a frame is recorded at ms or later: the frames come on the camera's real time
        Object seen = ctrl.lastFrame;
        // The loop runs while recording is short of ms, or no new frame has arrived since the last
        // one seen before reaching ms. seen only changes while recording is short of ms. For ms
        // 300, a frame F seen at 280 stays in seen at 310, and the loop ends once lastFrame is not
        // F. Real sleeps let camera frames arrive, idling runs their main-looper work, and 10 s is
        // the limit.
        for (long end = System.currentTimeMillis() + 10000; ctrl.eglView.getRecTimeMs() < ms || ctrl.lastFrame == seen; ) {
            if (ctrl.eglView.getRecTimeMs() < ms) seen = ctrl.lastFrame;
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        ShadowView.clickOn(ctrl.recordBtn);
        assertFalse(ctrl.recordBtn.getSel());
        return ctrl;
    }

    private <T extends Activity> T open(Activity from, Class<T> screen) {
        // Picks up the activity that from started. Idling runs its posted setup before the test
        // reads its views.
        ActivityController<T> next = TestSupport.next(from, screen);
        opened.add(next);
        shadowOf(Looper.getMainLooper()).idle();
        return next.get();
    }

    /** The screen is left: it pauses, stops and is destroyed. */
    private void close(Activity screen) {
        // At most one controller matches, so moving on after the removal skips nothing.
        for (int i = 0; i < opened.size(); i++) if (opened.get(i).get() == screen) opened.remove(i).pause().stop().destroy();
    }

    /** Back on a screen another one covered: it pauses and resumes. */
    private void resume(Activity screen) {
        // A pause followed by a resume mimics returning to the screen. Idling lets it refresh its
        // counts or lists.
        for (ActivityController<?> c : opened) if (c.get() == screen) c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File folder(String type) {
        // The same folder the app uses, created if missing.
        String dir = PathUtil.getDirectory(RuntimeEnvironment.getApplication(), type);
        PathUtil.ensureDirectory(dir);
        return new File(dir);
    }

    /** A file of the test's own in the videos folder. */
    private static File write(String name, String text) throws IOException {
        // The text goes in as bytes, so an empty text gives a zero-length file.
        return Files.write(new File(folder(Environment.DIRECTORY_MOVIES), name).toPath(), text.getBytes()).toFile();
    }

    /** The one video the app recorded. */
    private static File recorded() {
        // Takes the first .mp4 found. It is called before the test writes its own .mp4 files,
        // while the recording is the only one.
        return folder(Environment.DIRECTORY_MOVIES).listFiles((dir, name) -> name.endsWith(".mp4"))[0];
    }

    private static List<String> paths(ActAlbum album) {
        List<String> paths = new ArrayList<>();
        // The paths follow the adapter's item order, so the tests check sort order through this
        // list.
        for (MediaGridAdapter.MediaItem item : album.fileAdapter.items) paths.add(item.path);
        return paths;
    }

    private static View playButton(ActPhoto photo, File file) {
        for (int i = 0; i < photo.viewPager.getChildCount(); i++) {
            View page = photo.viewPager.getChildAt(i);
            // Each page's tag is a view whose own tag is the file path. Only pages the pager
            // currently holds are searched, and a missing page fails the test.
            if (file.getPath().equals(((View) page.getTag()).getTag())) return page.findViewById(R.id.PhotoViewVideoBtn);
        }
        throw new AssertionError("no page for " + file);
    }

    /** A finger on the seek bar: down in the middle, moved by dx, lifted. */
    private static void drag(View bar, float dx) {
        // All three events share down time t and come 50 ms apart. dx is in pixels from the bar's
        // centre.
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
