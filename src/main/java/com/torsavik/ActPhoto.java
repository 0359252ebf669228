/*
 * Shows a list of media files passed in through the launching Intent as swipeable full-screen
 * pages, with a top bar giving the position and a date taken from each file name. onCreate reads
 * the extras, calls initViews and then updateLayout, loads the paths into the PhotoPagerAdapter
 * and jumps to the selected item. Delete removes the current page from the adapter and records its
 * path in deletedPaths. The return button and the back key both hand that list back as the
 * "DelPaths" extra. File info and share act on the adapter path at the pager's current index, and
 * updateLayout sizes every view from the shorter screen side.
 */
package com.torsavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.hti.cvscope.R;
import com.renberio.camtechfpv.myview.HackyViewPager;
import com.renberio.camtechfpv.myview.lxImg;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.MediaGridAdapter;
import unnamed.PhotoPagerAdapter;
import unnamed.LocaleUtils;
import unnamed.DeviceViewUtils;

public class ActPhoto extends AppCompatActivity
{
	/**
	 * Set from the "eHasBtmBtnKey" extra; false when there is no Intent or no such extra.
	 */
	public boolean hasBottomButtons = false;

	public String currentItemPath = null;

	/**
	 * Paths from the "ePathListKey" extra, in the caller's order; null when the extra is absent,
	 * in which case the pager starts empty.
	 */
	public String[] pathList = null;
	/**
	 * Defaults to true when the "eIsLocadFile" extra is missing, but is false when there is no
	 * Intent at all.
	 */
	public boolean isLocalFile = true;

	public FrameLayout mainView = null;
	public FrameLayout topView = null;
	public TextView titleText = null;
	public TextView countText;
	public HackyViewPager viewPager = null;
	public PhotoPagerAdapter photoAdapter = null;

	/**
	 * Paths removed in this session, kept free of duplicates by the contains check before each
	 * add; returned to the caller by setResultAndFinish.
	 */
	public final List<String> deletedPaths = new ArrayList<>();

	public lxImg deleteButton;
	public lxImg fileInfoButton;
	public lxImg shareButton;
	public lxImg returnButton;

	public static final String[] emptyStrings = new String[0];
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
	public boolean hasStoragePermission = false;

	/**
	 * Runs when the confirm dialog's "yes" button is pressed. With 5 items, deleting index 4
	 * leaves 4 items, so idx is clamped to 3 and the counter reads "4/4".
	 */
	public DialogInterface.OnClickListener deleteClickListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if (viewPager == null)
			{
				return;
			}
			int idx = viewPager.getCurrentItem();
			String del = photoAdapter.getPath(idx);
			if (!deletedPaths.contains(del))
			{
				deletedPaths.add(del);
			}

			// Reassigning the adapter makes the pager rebuild its pages after the removal, which
			// is why the clamped index is set again below.
			photoAdapter.deleteItem(idx);
			viewPager.setAdapter(photoAdapter);

			int cnt = photoAdapter.getCount();
			if (cnt > 0)
			{
				if (idx >= cnt)
				{
					idx = cnt - 1;
				}
				viewPager.setCurrentItem(idx);

				String currentFile = photoAdapter.getPaths().get(idx);
				if (countText != null)
				{
					countText.setText(String.format(Locale.ENGLISH, "%d/%d", idx + 1, cnt));
				}
				if (titleText != null)
				{
					titleText.setText(MediaGridAdapter.formatDateFromName(currentFile));
				}
			}
			else
			{
				if (countText != null)
				{
					countText.setText("0/0");
				}
				if (titleText != null)
				{
					titleText.setText("");
				}
			}

			// With no pages left, delete, info and share are disabled so they never ask the
			// adapter for a path that does not exist.
			setBottomButtonsEnabled(cnt > 0);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Keeps the screen on while browsing and lets the activity show over the lock screen and
		// wake the display.
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.act_photo);

		DeviceViewUtils.setNavigationBarColor(ActPhoto.this, 0xFF333333);

		// On recreation, every fragment the FragmentManager restored is removed in one transaction
		// so only the views built below remain.
		if (savedInstanceState != null)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();

			List<Fragment> frgmlist = fragmentManager.getFragments();
			if (frgmlist != null)
			{
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				for (Fragment frg : frgmlist)
				{
					transaction.remove(frg);
				}
				transaction.commit();
			}
		}

		Intent i = getIntent();
		hasBottomButtons = (i != null && i.getBooleanExtra("eHasBtmBtnKey", false));

		currentItemPath = (i == null ? null : i.getStringExtra("eCurSelItem"));
		pathList = (i == null ? null : i.getStringArrayExtra("ePathListKey"));

		isLocalFile = (i != null && i.getBooleanExtra("eIsLocadFile", true));

		// initViews must come first: updateLayout uses the views and the photoAdapter that it
		// creates.
		initViews();
		updateLayout();

		deletedPaths.clear();

		if (pathList != null && pathList.length > 0)
		{
			photoAdapter.setPaths(Arrays.asList(pathList), null);

			// A path not found in the list gives a negative index, which falls back to the first
			// item, so the counter then reads "1/N".
			int curpos = photoAdapter.indexOfPath(currentItemPath);
			if (curpos < 0)
			{
				curpos = 0;
			}
			else if (curpos >= pathList.length)
			{
				curpos = pathList.length - 1;
			}
			countText.setText(String.format(Locale.ENGLISH, "%d/%d", curpos + 1, pathList.length));
			titleText.setText(MediaGridAdapter.formatDateFromName(pathList[curpos]));
			viewPager.setCurrentItem(curpos);
		}

		// Uses the adapter's count, so with no path list the buttons start disabled.
		int cnt = photoAdapter.getCount();
		setBottomButtonsEnabled(cnt > 0);
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Only replaces the stored Intent; the paths and flags read in onCreate are not reloaded.
		if (intent != null)
			setIntent(intent);
	}

	/**
	 * Always reports RESULT_OK; with nothing deleted, "DelPaths" holds an empty array rather than
	 * null.
	 */
	public final void setResultAndFinish()
	{
		Intent result = new Intent();
		result.putExtra("DelPaths", deletedPaths.toArray(new String[0]));
		setResult(Activity.RESULT_OK, result);

		finish();
	}

	/**
	 * Height of the top bar and side length of each button, recomputed by every updateLayout call.
	 */
	public float buttonSize = 0;

	public final void updateLayout()
	{
		PointF screenSize = DeviceViewUtils.getUsableScreenSize(ActPhoto.this);

		float sw = screenSize.x;
		float sh = screenSize.y;
		float minLen = Math.min(sw, sh);
		// With a 1080x1920 screen, minLen is 1080, margin is 27 and buttonSize is 118.8. Delete sits
		// at x 934.2, file info at 815.4 and share at 696.6. countText starts at 172.8 and is
		// 356.4 wide.
		float margin = 0.025f * minLen;
		buttonSize = minLen * 0.11f;
		float top = 0, x;
		DeviceViewUtils.setFrameLayoutFrame(0, 0, sw, buttonSize, topView);
		DeviceViewUtils.setFrameLayoutFrame(margin, 0, buttonSize, buttonSize, returnButton);
		DeviceViewUtils.setFrameLayoutFrame(margin + buttonSize + margin, 0, 3 * buttonSize, buttonSize, countText);

		// The title spans the full bar width, so it lies under the count text and the buttons
		// placed on the same bar.
		DeviceViewUtils.setFrameLayoutFrame(0, 0, sw, buttonSize, titleText);
		// Buttons are placed right to left and touch each other; only the delete button keeps a
		// margin from the right edge.
		x = sw - buttonSize - margin;
		DeviceViewUtils.setFrameLayoutFrame(x, top, buttonSize, buttonSize, deleteButton);
		x -= buttonSize;
		DeviceViewUtils.setFrameLayoutFrame(x, top, buttonSize, buttonSize, fileInfoButton);
		x -= buttonSize;
		DeviceViewUtils.setFrameLayoutFrame(x, top, buttonSize, buttonSize, shareButton);

		// The adapter gets the full usable screen size so each page can fill the pager.
		photoAdapter.viewWidth = sw;
		photoAdapter.viewHeight = sh;

		DeviceViewUtils.setFrameLayoutFrame(0, 0, sw, sh, viewPager);
		// Text is 40% of the bar height, e.g. 47.52 px when buttonSize is 118.8.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f * buttonSize);
		countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f * buttonSize);
	}

	/**
	 * The return button is never disabled here, so leaving the screen always stays possible.
	 */
	public final void setBottomButtonsEnabled(boolean isEnabled)
	{
		deleteButton.setEnable(isEnabled);
		fileInfoButton.setEnable(isEnabled);
		shareButton.setEnable(isEnabled);
	}

	public PopupWindow fileInfoPopup = null;

	public final void showFileInfoPopup(String infoPath)
	{
		File finfo = null;
		if (!TextUtils.isEmpty(infoPath))
		{
			finfo = new File(infoPath);
		}
		// No popup is shown for a null or empty path, a missing file, a directory, or before
		// initViews has found mainView.
		if (mainView == null || finfo == null || !finfo.isFile() || !finfo.exists())
		{
			return;
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenW = metrics.widthPixels;
		int screenH = metrics.heightPixels;

		// All sizes follow the screen height. With screenH 1080, popupHeight is 540 and
		// popupWidth is 1080. infoViewHeight is then 54, which is also the padding. The
		// popup is therefore 1080 wide and 540 tall.
		float popupHeight = 0.5f * screenH;
		// Width is always twice the height.
		float popupWidth = popupHeight * 1000f / 500f;

		float infoViewHeight = 0.1f * popupHeight;
		int padding = (int) infoViewHeight;

		FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
		TextView infoView = new TextView(ActPhoto.this);
		layout.addView(infoView);

		infoView.setVerticalScrollBarEnabled(true);
		infoView.setMovementMethod(ScrollingMovementMethod.getInstance());
		infoView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		infoView.setTextColor(Color.WHITE);
		// The one-argument setTextSize takes scaled pixels, so 0.33 × 54 ≈ 17.8 is read as sp, not
		// px.
		infoView.setTextSize(0.33f * infoViewHeight);
		infoView.setPadding(padding, padding / 2, padding, padding / 2);
		infoView.setLineSpacing(infoViewHeight, 0.25f);

		String info = null;
		DeviceViewUtils.setFrameLayoutFrame(0, 0, popupWidth, popupHeight, infoView);
		// Half-transparent black fill with a 2-unit white border and a corner value of 5% of the
		// popup height, 27 for a 540 height.
		DeviceViewUtils.setRoundedBackground(0x80000000, 2, Color.WHITE, 0.05f * popupHeight, infoView);

		try
		{
			String szw, szh;
			// Only jpg, png and jpeg get pixel sizes from the image header; any other extension
			// that is not a video keeps "0x0".
			boolean isImage = DeviceViewUtils.isLastSegmentAnyOf(infoPath, "jpg", "png", "jpeg");
			szw = "0";
			szh = "0";
			if (isImage)
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Reads only the header, so the image's pixels are never loaded just to learn its
				// size.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(infoPath, options);
				szw = "" + options.outWidth;
				szh = "" + options.outHeight;
			}
			else if (DeviceViewUtils.isLastSegmentAnyOf(infoPath, "mov", "avi", "mp4"))
			{
				String duration = null, bitrate = null, mime = null;
				MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
				try
				{
					mediaRetriever.setDataSource(finfo.getAbsolutePath());
					szw = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
					szh = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
					duration = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					bitrate = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
					mime = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// The retriever is released in finally so it is freed even when setDataSource
					// or a metadata read throws.
					mediaRetriever.release();
				}
				// Missing metadata keys come back as null and are shown as "0" instead.
				if (szw == null)
				{
					szw = "0";
				}
				if (szh == null)
				{
					szh = "0";
				}
				int dur = 0;
				if (duration != null)
				{
					// Duration arrives in milliseconds: "125400" becomes 125 seconds, shown as
					// "02:05". A non-numeric value throws and lands in the outer catch.
					dur = Integer.parseInt(duration) / 1000;
				}
				int min = dur / 60;
				int sec = dur % 60;

				int vbrt = 0;
				if (bitrate != null)
				{
					vbrt = Integer.parseInt(bitrate);
				}
				info = getString(R.string.album_file_info_videoDur) + String.format(Locale.ENGLISH, "%02d:%02d", min, sec) + "\n" +
						getString(R.string.album_file_info_bitrate) + DeviceViewUtils.formatSizeLowercase(vbrt) + "/s\n" +
						getString(R.string.album_file_info_mimetype) + (mime == null ? "*" : mime) + "\n";
			}
			String sctime = null;
			String smtime;
			// Creation time comes from java.nio.file, which needs API 26; on older releases only
			// the modified time is shown and the creation line is left out.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
			{
				BasicFileAttributes attr = Files.getFileAttributeView(finfo.toPath(), BasicFileAttributeView.class,
						LinkOption.NOFOLLOW_LINKS).readAttributes();
				sctime = DeviceViewUtils.formatTime(null, attr.creationTime().toMillis());
				smtime = DeviceViewUtils.formatTime(null, attr.lastModifiedTime().toMillis());
			}
			else
			{
				smtime = DeviceViewUtils.formatTime(null, finfo.lastModified());
			}
			infoView.setText(getString(R.string.album_file_info_fname) + finfo.getName() + "\n" +
					getString(R.string.album_file_info_fwh) + szw + "x" + szh + "\n" +
					getString(R.string.album_file_info_fsize) + DeviceViewUtils.formatSize(finfo.length()) + "\n" +
					(sctime == null ? "" : getString(R.string.album_file_info_fctime) + sctime + "\n") +
					getString(R.string.album_file_info_fmtime) + smtime + "\n" +
					(info == null ? "" : info) +
					getString(R.string.album_file_info_fpath) + finfo.getParent() + "\n"
			);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// A transparent background together with focusable and outside touchable lets a tap
		// outside the popup dismiss it.
		fileInfoPopup = new PopupWindow(layout, (int) popupWidth, (int) popupHeight);
		fileInfoPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		fileInfoPopup.setFocusable(true);
		fileInfoPopup.setOutsideTouchable(true);
		fileInfoPopup.update();
		fileInfoPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{

			}
		});
		// Offsets are relative to mainView's bottom-left corner. On a 1920x1080 screen the x
		// offset is (1920 − 1080) / 2 = 420 and the y offset is −1080 + 270 = −810.
		fileInfoPopup.showAsDropDown(mainView, (int) (screenW - popupWidth) / 2, (int) (-screenH + (screenH - popupHeight) / 2));
	}

	public final void initViews()
	{
		mainView = findViewById(R.id.ActPhotoMainView);
		topView = findViewById(R.id.ActPhotoTopView);

		countText = findViewById(R.id.ActPhotoCountText);
		titleText = findViewById(R.id.ActPhotoTitleText);
		deleteButton = findViewById(R.id.ActPhotoDelBtn);
		deleteButton.setState(false, R.drawable.deletebtn_nor, R.drawable.deletebtn_sel);
		fileInfoButton = findViewById(R.id.ActPhotoFileInFoBtn);
		fileInfoButton.setState(false, R.drawable.fileinfor_nor, R.drawable.fileinfor_sel);
		shareButton = findViewById(R.id.ActPhotoShareBtn);
		shareButton.setState(false, R.drawable.forwardbtn_nor, R.drawable.forwardbtn_sel);
		returnButton = findViewById(R.id.ActPhotoReturnBtn);
		returnButton.setState(false, R.drawable.return_nor, R.drawable.return_sel);

		viewPager = findViewById(R.id.ActPhotoViewPager);
		photoAdapter = new PhotoPagerAdapter(ActPhoto.this);
		viewPager.setAdapter(photoAdapter);

		viewPager.addOnPageChangeListener(pageChangeListener);
		photoAdapter.listener = new PhotoPagerAdapter.PhotoItemListener()
		{
		};

		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ActPhoto.this);
				builder.setTitle(getString(R.string.tip_deletefile));
				// The "yes" label sits on the negative button, which runs the deletion; the
				// positive "no" button only closes the dialog.
				builder.setNegativeButton(getString(R.string.tip_YesBtn), deleteClickListener);
				builder.setPositiveButton(getString(R.string.tip_NoBtn), null);
				AlertDialog dlg = builder.create();
				dlg.show();
			}
		});
		fileInfoButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Info and share both read the adapter path at the pager's current index, so they
				// follow whichever page is showing.
				int idx = viewPager.getCurrentItem();
				String infofile = photoAdapter.getPath(idx);
				showFileInfoPopup(infofile);
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int idx = viewPager.getCurrentItem();
				String path = photoAdapter.getPath(idx);
				shareFile(path);
			}
		});
		returnButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResultAndFinish();
			}
		});
	}

	public final void shareFile(String path)
	{
		if (photoAdapter == null || viewPager == null || TextUtils.isEmpty(path))
		{
			return;
		}

		// Kept so onRequestPermissionsResult can retry the same file once permission is granted.
		sharePath = path;
		// Stays −1 for an extension neither branch accepts, which leads to the failure toast.
		int res = -1;
		// Sharing accepts gif and 3gp, which the file info popup does not treat as media.
		boolean isImage = DeviceViewUtils.isLastSegmentAnyOf(path, "jpeg", "jpg", "png", "gif");
		if (isImage)
		{
			List<String> list = new ArrayList<>();
			list.add(path);
			res = DeviceViewUtils.shareImages(ActPhoto.this, list, getString(R.string.AlbumChooserTitle_ShareImg), 50);
		}
		else if (DeviceViewUtils.isLastSegmentAnyOf(path, "mov", "mp4", "avi", "3gp"))
		{
			res = DeviceViewUtils.shareVideo(ActPhoto.this, path, getString(R.string.AlbumChooserTitle_ShareRec));
		}

		// Any non-zero result from the share helpers is reported as a failure.
		if (res != 0)
		{
			DeviceViewUtils.showToast(ActPhoto.this, getString(R.string.ShowMsg_Fail));
		}
	}

	public String sharePath = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// True only when every entry is granted; an empty grantResults array also counts as
		// granted.
		boolean res = true;
		for (int v : grantResults)
		{
			if (v != PackageManager.PERMISSION_GRANTED)
			{
				res = false;
				break;
			}
		}

		// Request code 1 retries the share with the path saved by shareFile.
		if (requestCode == 1)
		{
			hasStoragePermission = res;
			if (res)
			{
				shareFile(sharePath);
			}
		}
	}

	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int i, float v, int i1)
		{

		}

		@Override
		public void onPageSelected(int idx)
		{
			if (photoAdapter == null)
			{
				return;
			}

			// Counter and title come from the adapter's current list, so they stay in step after
			// deletions.
			String s = String.format(Locale.ENGLISH, "%d/%d", idx + 1, photoAdapter.getCount());
			String item = photoAdapter.getPaths().get(idx);
			countText.setText(s);
			titleText.setText(MediaGridAdapter.formatDateFromName(item));
		}

		@Override
		public void onPageScrollStateChanged(int i)
		{

		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Lays the views out again from the new screen size when the change reaches this method
		// instead of recreating the activity.
		updateLayout();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		// Cancels any pending toast, such as a share failure, before the activity goes away.
		DeviceViewUtils.cancelToast();

		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Back returns the same result as the return button, so deletions are reported either way.
		setResultAndFinish();
	}

	@Override
	public void attachBaseContext(Context newBase)
	{
		// Every getString in this activity resolves through the context returned by
		// LocaleUtils.wrapContext.
		super.attachBaseContext(LocaleUtils.wrapContext(newBase));
	}
}
