/*
 * Chooser screen between the picture album and the video album. onCreate lays out a back button,
 * two album buttons and their count labels from the screen size, and onClick either finishes or
 * calls openAlbum, which starts ActAlbum with the PHOTONAME flag. onResume recounts both
 * directories each time the screen is shown. Counting videos also creates missing thumbnails and
 * deletes stray files in the video directory, so that directory changes during the scan.
 */
package com.renberio.camtechfpv;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hti.cvscope.R;

import java.io.File;
import java.util.List;

import unnamed.DeviceViewUtils;
import unnamed.LocaleUtils;
import unnamed.PathUtil;
import unnamed.ThumbnailManager;

public class ActFTypeSel extends AppCompatActivity {

    public ImageView pictureButton;
    public ImageView recordButton;
    public ImageView backButton;
    public TextView pictureCountView;
    public TextView recordCountView;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_files);
        DeviceViewUtils.setNavigationBarColor(this, 0xff404040);

        if (null != savedInstanceState) {
            // drop fragments restored from the saved state
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (Fragment fragment : fragments) {
                    transaction.remove(fragment);
                }
                transaction.commit();
            }
        }

        pictureCountView = findViewById(R.id.poto_file_count);
        recordCountView = findViewById(R.id.record_file_count);

        pictureButton = findViewById(R.id.files_poto);
        recordButton = findViewById(R.id.files_record);
        backButton = findViewById(R.id.files_back_btn);
        // Both count labels start as GONE, so they take no layout space.
        pictureCountView.setVisibility(View.GONE);
        recordCountView.setVisibility(View.GONE);

        // The album buttons are a third of the shorter side, centred vertically, with one button
        // width between them. Example for 1920x1080: baseVSize is 129.6 and the back button sits
        // at (64.8, 64.8). btnSize is 356.4, with the picture button at x 425.4 and the record
        // button at x 1138.2, both at y 361.8. The labels are 49.896 high at y 611.28, 70% of the
        // way down each button, with 34.93 px text.
        PointF size = DeviceViewUtils.getUsableScreenSize(this);
        float w = size.x;
        float h = size.y;
        float minSize = Math.min(w, h);
        float baseVSize = h * 0.12f;
        float minMargin = baseVSize / 2;
        float btnSize = minSize * 0.33f;
        float txtHeight = btnSize * 0.14f;
        DeviceViewUtils.setFrameLayoutFrame(minMargin, minMargin, baseVSize, baseVSize, backButton);
        DeviceViewUtils.setFrameLayoutFrame(w / 2 - btnSize - btnSize / 2, (h - btnSize) / 2, btnSize, btnSize, pictureButton);
        DeviceViewUtils.setFrameLayoutFrame(w / 2 + btnSize / 2, (h - btnSize) / 2, btnSize, btnSize, recordButton);
        DeviceViewUtils.setFrameLayoutFrame(w / 2 - btnSize - btnSize / 2, (h - btnSize) / 2 + btnSize * 0.7f, btnSize, txtHeight, pictureCountView);
        DeviceViewUtils.setFrameLayoutFrame(w / 2 + btnSize / 2, (h - btnSize) / 2 + btnSize * 0.7f, btnSize, txtHeight, recordCountView);

        pictureCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtHeight * 0.7f);
        recordCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtHeight * 0.7f);

    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Concatenation turns the long counts into text. Both counts are recomputed on every
        // resume, so files added or deleted in the album show on return.
        pictureCountView.setText("" + countPictures());
        recordCountView.setText("" + countRecords());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Counts non-empty files in the pictures directory whose names pass isLastSegmentAnyOf for
     * jpg, jpeg or png, creating the directory first. If listFiles returns null the loop throws,
     * the catch logs it, and 0 is returned. An exception during the scan returns the count reached
     * so far.
     */
    public long countPictures() {
        long count = 0;
        try {
            String picDir = PathUtil.getDirectory(this, Environment.DIRECTORY_PICTURES);
            PathUtil.ensureDirectory(picDir);
            for (File file : new File(picDir).listFiles()) {
                if (file.isFile() && file.length() > 0 && DeviceViewUtils.isLastSegmentAnyOf(file.getName(), "jpg", "jpeg", "png")) {
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Runs the same scan over the movies directory for mov, mp4 and avi, with side effects. A
     * counted video gets a thumbnail created when ThumbnailManager.fileExists reports no path +
     * ".pic". Any other file is deleted unless its name passes the jpg, png, jpeg or pic check,
     * and that includes zero-length videos, which fail the first test. Example: a.mp4 with data is
     * counted, a 0-byte b.mp4 and notes.txt are deleted, and a.mp4.pic is kept.
     */
    public long countRecords() {
        long count = 0;
        try {
            String vidDir = PathUtil.getDirectory(this, Environment.DIRECTORY_MOVIES);
            PathUtil.ensureDirectory(vidDir);
            for (File file : new File(vidDir).listFiles()) {
                if (file.isFile() && file.length() > 0 && DeviceViewUtils.isLastSegmentAnyOf(file.getName(), "mov", "mp4", "avi")) {
                    count++;
                    String path = file.getAbsolutePath();
                    if (!ThumbnailManager.getInstance().fileExists(path + ".pic")) {
                        ThumbnailManager.createVideoThumbnailFile(path);
                    }
                } else if (!DeviceViewUtils.isLastSegmentAnyOf(file.getName(), "jpg", "png", "jpeg", "pic")) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * PHOTONAME true opens the picture album and false the video album; ActAlbum reads it with a
     * default of true.
     */
    public final void openAlbum(boolean isPhoto) {
        Intent intent = new Intent(this, ActAlbum.class);
        intent.putExtra("PHOTONAME", isPhoto);
        startActivity(intent);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.files_back_btn:
                finish();
                break;
            case R.id.files_poto:
                openAlbum(true);
                break;
            case R.id.files_record:
                openAlbum(false);
                break;
            default:
                break;
        }
    }

}
