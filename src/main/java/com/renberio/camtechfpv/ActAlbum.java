/*
 * Shows a grid of either picture files or video files, opens one in ActPhoto on tap, and lets the
 * user select several and delete them. onCreate builds the views, sizes them in layoutViews, picks
 * the file list from the PHOTONAME extra and loads it into MediaGridAdapter. The adapter owns the
 * items and the selection state. The click handlers toggle its selection mode, while
 * updateDeleteButton and applySelectMode keep the select icon and the delete button in step with
 * it. The viewer returns under request code 202 with the paths it deleted, and those are removed
 * from the adapter.
 */
package com.renberio.camtechfpv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hti.cvscope.R;
import com.torsavik.ActPhoto;
import com.renberio.camtechfpv.myview.lxPromitView;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceViewUtils;
import unnamed.FileListUtils;
import unnamed.LocaleUtils;
import unnamed.MediaGridAdapter;
import unnamed.PathUtil;

public class ActAlbum extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public TextView titleView = null;
    public ImageView backButton;
    public ImageView deleteButton;
    public ImageView selectButton;
    public ViewGroup mainView;
    public GridView filesGridView;
    public MediaGridAdapter fileAdapter;
    public boolean isPhoto = false;
    public lxPromitView promptView = null;
    public Intent sendInt = new Intent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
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

        LocaleUtils.wrapContext(this);

        setContentView(R.layout.activity_scan_video);
        DeviceViewUtils.setNavigationBarColor(this, 0xff333333);
        mainView = findViewById(R.id.mainview);
        backButton = findViewById(R.id.scanback);
        titleView = findViewById(R.id.titleTxtV);
        deleteButton = findViewById(R.id.deletebtn);
        selectButton = findViewById(R.id.selectbtn);

        filesGridView = findViewById(R.id.filesGridView);
        filesGridView.setNumColumns(DeviceViewUtils.isLargeScreen(this) ? 6 : 4);
        fileAdapter = new MediaGridAdapter(this, filesGridView);
        filesGridView.setAdapter(fileAdapter);

        promptView = new lxPromitView(this);
        mainView.addView(promptView);

        // layoutViews uses promptView and fileAdapter, so it must run after both exist.
        layoutViews();

        filesGridView.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);

        Intent intent = this.getIntent();
        // The extra defaults to true, so an intent without PHOTONAME opens the picture album;
        // ActFTypeSel.openAlbum always sets it.
        isPhoto = intent.getBooleanExtra("PHOTONAME", true);
        String picDir = PathUtil.getDirectory(this, Environment.DIRECTORY_PICTURES);
        String vidDir = PathUtil.getDirectory(this, Environment.DIRECTORY_MOVIES);
        // convertVideoJpeg is given both directories and runs before either one is listed.
        String logStr = "changeVideoJpeg2pic: " + FileListUtils.convertVideoJpeg(picDir, vidDir, "Video");

        List<String> fileList = null;
        if (isPhoto) {
            titleView.setText(R.string.albumFtype_pic);
            fileList = FileListUtils.listPictures(picDir);
        } else {
            titleView.setText(R.string.albumFtype_rec);
            fileList = FileListUtils.listVideos(vidDir);
        }
        // A null or empty list only shows a toast; the list, even when null, is still handed to
        // setItems.
        if (fileList == null || fileList.size() == 0) {
            Toast.makeText(this, getString(R.string.tip_NoFile), Toast.LENGTH_SHORT).show();
        }
        fileAdapter.setItems(fileList);

        // The delete button follows the adapter's selection state. The select button is disabled
        // and dimmed to 0.3 alpha when the adapter ends up with no items.
        updateDeleteButton(fileAdapter.hasSelection());
        final boolean hasFiles = fileAdapter.getCount() > 0;
        selectButton.setEnabled(hasFiles);
        selectButton.setAlpha(hasFiles ? 1f : 0.3f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fileAdapter = null;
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
    public void onBackPressed() {
        finish();
    }

    /**
     * Sizes every view from the usable screen size. The h/5 term never wins because it always
     * exceeds 0.1*h, so minSize is 0.8*min(0.1*h, 120). Example for 1920x1080: minSize is 86.4,
     * minMargin 25.92, minDMargin 51.84 and minY 112.32. The buttons are 143.04 wide, with select
     * at x 1725.12 and delete at x 1530.24, leaving a minDMargin gap between them. The grid sits
     * at (51.84, 138.24), is 1816.32 by 915.84, and has 18 px spacing.
     */
    public final void layoutViews() {
        PointF size = DeviceViewUtils.getUsableScreenSize(this);
        float w = size.x;
        float h = size.y;
        float minSize = Math.min(0.1f * h, Math.min(120, h / 5));
        minSize *= 0.8f;

        float minMargin = 0.3f * minSize;
        float minDMargin = minMargin * 2;
        float minY = minMargin + minSize;

        // The prompt view spans the whole usable area, so when shown it lies over every other
        // view.
        DeviceViewUtils.setFrameLayoutFrame(0, 0, w, h, promptView);
        DeviceViewUtils.setFrameLayoutFrame(0, minMargin, w, minSize, titleView);
        DeviceViewUtils.setFrameLayoutFrame(minDMargin, minMargin, minSize, minSize, backButton);
        // The select and delete buttons are 1.6555556 times as wide as they are tall.
        float buttonWidth = minSize * 1.6555556f;
        DeviceViewUtils.setFrameLayoutFrame(w - minDMargin - buttonWidth, minMargin, buttonWidth, minSize, selectButton);
        DeviceViewUtils.setFrameLayoutFrame(w - minDMargin - buttonWidth * 2 - minDMargin, minMargin, buttonWidth, minSize, deleteButton);

        float scanviewHeight = h - minY - minDMargin;
        float scanviewWidth = w - minDMargin * 2;
        DeviceViewUtils.setFrameLayoutFrame((w - scanviewWidth) / 2, minY + minMargin, scanviewWidth, (scanviewHeight), filesGridView);

        // The title text is half the bar height, given in pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize * .5f);
        filesGridView.setHorizontalSpacing((int) (scanviewHeight * 0.6 / 30));
        filesGridView.setVerticalSpacing((int) (scanviewHeight * 0.6 / 30));
        // The adapter is given the grid's full width, not a per-column width.
        fileAdapter.setDefaultItemWidth(scanviewWidth);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanback:
                finish();
                break;
            case R.id.selectbtn:
                // Toggling needs at least one item; with none, the toast is shown instead.
                if (fileAdapter.getCount() > 0) {
                    applySelectMode(!fileAdapter.isSelectionMode());
                } else {
                    Toast.makeText(this, getString(R.string.tip_NoFile), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.deletebtn:
                // Delete asks for confirmation only when something is selected; otherwise the
                // toast names pictures or recordings according to isPhoto.
                if (fileAdapter.hasSelection()) {
                    showDeleteConfirm();
                } else {
                    int tipsResId = isPhoto ? R.string.tip_noSelPic : R.string.tip_noSelRec;
                    Toast.makeText(this, getString(tipsResId), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only an Ok result is handled here. It hides the prompt, removes the selected items through
     * the adapter, and then leaves selection mode, which resets the select icon and re-evaluates
     * the delete button.
     */
    public final void showDeleteConfirm() {
        promptView.showDefault(getString(R.string.Tips), getString(R.string.tip_deletefile),
                getString(R.string.promitview_cancel), getString(R.string.promitview_determine), -1, new lxPromitView.Listener() {
                    @Override
                    public void onResult(lxPromitView inst, lxPromitView.Result btnID) {
                        if (lxPromitView.Result.Ok == btnID) {// 确定删除文件
                            inst.hide();
                            fileAdapter.removeSelectedItems();
                            applySelectMode(false);
                        }
                    }

                    @Override
                    public void onShown(lxPromitView inst, TextView txtv) {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 202 is the request code onItemClick uses when it opens ActPhoto. DelPaths carries the
        // paths deleted there; null data hands removeItems a null array.
        if (requestCode == 202) {
            String[] delList = data != null ? data.getStringArrayExtra("DelPaths") : null;
            fileAdapter.removeItems(delList);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaGridAdapter.MediaItem item = (MediaGridAdapter.MediaItem) fileAdapter.getItem(position);
        // In selection mode a tap only flips the item's selected flag and refreshes that cell and
        // the delete button; it never opens the viewer.
        if (fileAdapter.isSelectionMode()) {
            item.selected = !item.selected;
            fileAdapter.refreshItem(item);
            updateDeleteButton(fileAdapter.hasSelection());
            return;
        }

        Bundle bundle = null;
        try {
            bundle = new Bundle();
            // eCurSelItem names the tapped file, and ePathListKey carries every path in adapter
            // order as a String array.
            bundle.putString("eCurSelItem", item.path);
            // The viewer swipes through all of the album's files.
            List<String> paths = new ArrayList<String>();
            for (MediaGridAdapter.MediaItem each : fileAdapter.items) paths.add(each.path);
            bundle.putSerializable("ePathListKey", paths.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The viewer starts even if filling the bundle threw, with the bundle as far as it got.
        // Request code 202 routes its result to onActivityResult.
        DeviceViewUtils.startActivityWithExtras(this, ActPhoto.class, bundle, 202);
    }

    public final void updateDeleteButton(boolean enabled) {
        deleteButton.setEnabled(enabled);
        deleteButton.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * The delete button is re-evaluated after the adapter call, so it reflects the adapter's state
     * once the mode has changed.
     */
    public final void applySelectMode(boolean enabled) {
        fileAdapter.setSelectionMode(enabled);
        selectButton.setImageResource(enabled ? R.drawable.selected_sel : R.drawable.selected_nor);
        updateDeleteButton(fileAdapter.hasSelection());
    }

    @Override
    public void onStart() {
        LocaleUtils.wrapContext(this);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid each time the activity comes back to the foreground, such as after
        // ActPhoto closes.
        fileAdapter.notifyDataSetChanged();
    }

}
