/*
 * Walks from the launcher to the photo viewer: the album button opens the type screen, the picture
 * button the album, and the first grid item the viewer. Then it comes back up: the viewer's back
 * returns OK with no paths to delete, the album keeps both pictures, and each screen's back button
 * finishes it. Each screen is built from the intent its opener started, through TestSupport.next,
 * and is recorded so tearDown can destroy it.
 */
package com.hti.cvscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.renberio.camtechfpv.ActAlbum;
import com.renberio.camtechfpv.ActCtrl;
import com.renberio.camtechfpv.ActFTypeSel;
import com.torsavik.ActPhoto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.PathUtil;

/**
 * The screens open from the intents the app sends. AlbumTest walks them down (and takes
 * the player's back); this walk comes back up through each screen's own back control.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class ScreensTest {
    /**
     * Screens in the order they were opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        // Newest first, so each screen goes down before the one that opened it.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
    }

    @Test
    public void eachScreenGoesBackToTheOneThatOpenedIt() throws Exception {
        // Two pictures in the directory PathUtil gives for Pictures, so the album lists two
        // entries.
        File pictures = new File(PathUtil.getDirectory(RuntimeEnvironment.getApplication(), Environment.DIRECTORY_PICTURES));
        File first = TestSupport.jpeg(pictures, "Picture20240102030405000.jpg", 64, 48, 0xFFCC0000);
        File second = TestSupport.jpeg(pictures, "Picture20240506070809000.jpg", 64, 48, 0xFF00CC00);
        ActivityController<ActCtrl> launched = TestSupport.launch();
        opened.add(launched);
        ShadowView.clickOn(launched.get().albumBtn);
        ActFTypeSel types = open(launched.get(), ActFTypeSel.class);
        ShadowView.clickOn(types.pictureButton);
        ActAlbum album = open(types, ActAlbum.class);
        // Item 0 opens the viewer on a picture.
        album.filesGridView.performItemClick(album.filesGridView.getChildAt(0), 0, 0);
        ActPhoto photo = open(album, ActPhoto.class);

        photo.onBackPressed();
        assertTrue(photo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        Intent result = shadowOf(photo).getResultIntent();
        // Nothing was deleted, so the result carries an empty DelPaths array.
        assertEquals(0, result.getStringArrayExtra("DelPaths").length);
        // The result is handed to the album through receiveResult; after it the album still counts
        // 2 and both files remain.
        shadowOf(album).receiveResult(photo.getIntent(), Activity.RESULT_OK, result);
        assertEquals(2, album.fileAdapter.getCount());
        assertTrue(first.exists() && second.exists());

        ShadowView.clickOn(album.backButton);
        assertTrue(album.isFinishing());
        ShadowView.clickOn(types.backButton);
        assertTrue(types.isFinishing());
    }

    private <T extends Activity> T open(Activity from, Class<T> screen) {
        ActivityController<T> next = TestSupport.next(from, screen);
        opened.add(next);
        // Runs what the new screen posted during setup before its views are used.
        shadowOf(Looper.getMainLooper()).idle();
        return next.get();
    }
}
