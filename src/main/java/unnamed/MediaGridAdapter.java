/*
 * Backs a GridView of photos and videos, one cell per file path. setItems builds a MediaItem for
 * each path, which takes a display time from the digits in the file name and, for videos, an mm:ss
 * duration from the file's metadata. getView sizes each newly inflated cell from the grid's width,
 * spacing and column count, and bindView fills it, loading a video's companion ".pic" image as its
 * thumbnail. Selection lives on each item and is changed through applySelection, while the removal
 * methods delete files from storage as well as from the list. List changes and scans lock items
 * and end with notifyDataSetChanged.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hti.cvscope.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@SuppressLint("Instantiatable") public class MediaGridAdapter extends BaseAdapter {
	public Context context = null;
	public GridView gridView = null;
	public final List<MediaItem> items = new ArrayList<MediaItem>();

	/**
	 * Width used for layout when the parent has not been measured yet, that is, when it reports a
	 * width below 1.
	 */
	public float defaultItemWidth = 1000;
	public boolean selectionMode = false;

	public MediaGridAdapter(Context context, GridView gridView) {
		super();

		this.context = context;
		this.gridView = gridView;
	}

	/**
	 * Uses only the first run of digits in the file name and needs at least 14 of them. A first
	 * run of 12345678901234 gives 1234-56-78 90:12:34, and any digits past the fourteenth are
	 * ignored. A shorter run, as in clip_42.mp4, returns the bare name, and a null path returns
	 * null.
	 */
	public static String formatDateFromName(String path) {
		if (path == null) return null;
		String name = new File(path).getName();

		StringBuilder dateTimeBuilder = new StringBuilder();
		boolean hasMet = false;

		// 遍历文件名中的每个字符
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c >= '0' && c <= '9') {
				dateTimeBuilder.append(c);
				hasMet = true;
			} else if (hasMet) {
				// 已找到数字后遇到非数字字符，就停止查找
				break;
			}
		}
		if (dateTimeBuilder.length() < 14) {
			return name;
		}

		String dateTimeString = dateTimeBuilder.toString();

		// 格式化日期和时间
		String year = dateTimeString.substring(0, 4);
		String month = dateTimeString.substring(4, 6);
		String day = dateTimeString.substring(6, 8);
		String hour = dateTimeString.substring(8, 10);
		String minute = dateTimeString.substring(10, 12);
		String second = dateTimeString.substring(12, 14);

		// 返回格式化后的日期和时间字符串
		return year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
	}

	/**
	 * Each path removes at most one item, the first with an equal path, and deletes its file; a
	 * path with no match is ignored. The adapter is notified once, outside the lock.
	 */
	public void removeItems(String[] paths) {
		if (paths == null) return;

		synchronized (items) {
			for (String path : paths) {
				for (Iterator<MediaItem> it = items.iterator(); it.hasNext();) {
					MediaItem item = it.next();
					if (path.equals(item.path)) {
						this.deleteFile(item.path);
						it.remove();

						break;
					}
				}
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Deletes the file of each selected item before removing it; removing through the iterator
	 * keeps the loop valid while the list shrinks.
	 */
	public void removeSelectedItems() {
		synchronized (items) {
			for (Iterator<MediaItem> it = items.iterator(); it.hasNext();) {
				MediaItem item = it.next();
				if (item.selected) {
					this.deleteFile(item.path);
					it.remove();
				}
			}
		}

		notifyDataSetChanged();
	}

	public String[] getSelectedPaths() {
		List<String> paths = new ArrayList<String>();

		synchronized (items) {
			for (MediaItem item: items) {
				if (item == null || !item.selected) continue;

				paths.add(item.path);
			}
		}

		return paths.toArray(new String[0]);
	}

	public boolean hasSelection() {
		synchronized (items) {
			for (Iterator<MediaItem> it = items.iterator(); it.hasNext();) {
				MediaItem item = it.next();
				if (item == null || !item.selected) {
					continue;
				}

				return true;
			}
		}

		return false;
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	/**
	 * Deletion goes through PathUtil. When isLastSegmentAnyOf matches mp4, mov or avi, the
	 * companion .pic image that bindView shows is deleted as well.
	 */
	public void deleteFile(String path) {
		if (TextUtils.isEmpty(path)) return;

		PathUtil.deletePath(context, path);

		boolean isVideo = DeviceViewUtils.isLastSegmentAnyOf(path, "mp4", "mov", "avi");
		if (isVideo) {
			PathUtil.deletePath(context, path + ".pic");
		}
	}

	public static class ViewHolder {
		public ImageView snapshotImage;
		public ImageView flagImage;
		public ImageView checkImage;

		public TextView timeText;
		public TextView titleText;

		public MediaItem item = null;
	}

	/**
	 * The constructor reads video metadata on the calling thread, and setItems calls it while
	 * holding the items lock.
	 */
	public class MediaItem {
		public String path = null;
		public boolean selected = false;
		public String duration = null;
		public String displayTime = null;

		public MediaItem(String path) {
			super();

			this.path = path;

			this.displayTime = formatDateFromName(path);

			boolean isVideo = DeviceViewUtils.isLastSegmentAnyOf(path, "mov", "avi", "mp4");
			if (isVideo) {
				String[] outTime = new String[1];
				// Only the returned duration is kept; the time written into outTime is dropped
				// here.
				this.duration = readMediaInfo(path, outTime);
			}
		}

		/**
		 * Returns an mm:ss duration for a video and null for any other file. It also returns null
		 * when the path is empty or not a regular file, or when any step throws. outTime[0]
		 * receives the creation time where it can be read, otherwise the modification time, so
		 * outTime needs at least one slot.
		 */
		public String readMediaInfo(String path, String[] outTime) {
			String mVideoDuration = null;

			File file = null;
			if(!TextUtils.isEmpty(path)) {
				file = new File(path);
			}

			if(file == null || (!file.isFile()) || (!file.exists())) {
				return null;
			}

			try{
				StringBuilder sb = new StringBuilder();
				String width = null;
				String height = null;
				String mime = null;

				boolean isImage = DeviceViewUtils.isLastSegmentAnyOf(path, "jpg", "png", "jpeg");
				if(isImage) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					width = options.outWidth + "";
					height = options.outHeight + "";
				} else {
					boolean isVideo = DeviceViewUtils.isLastSegmentAnyOf(path, "mov", "avi", "mp4");
					if (isVideo) {
						int mVideoBitRate = 0;
						String videoBitRate = null;
						
						MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
						try {
							mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
							width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
							height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
							mVideoDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
							videoBitRate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
							mime = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							mediaMetadataRetriever.release();
						}
							
						int mTotalDur = 0;
						// If the metadata could not be read, the duration stays null and the video
						// is reported as 00:00.
						if (mVideoDuration != null) {
							// Metadata duration is in milliseconds and is cut to whole seconds.
							// For example, 125000 becomes 125 s, split below into 2 min 5 s and
							// shown as 02:05. Minutes are not capped at 59, so 3725 s shows as
							// 62:05.
							mTotalDur = (Integer.parseInt(mVideoDuration)) / 1000;
						}
						
						int dur_sec = 0;
						int dur_min = 0;
						
						dur_min = mTotalDur / 60;
						dur_sec = mTotalDur % 60;
						
						mVideoBitRate = (videoBitRate != null ? Integer.parseInt(videoBitRate) : 0);
						mVideoDuration = String.format(Locale.ENGLISH, "%02d:%02d", dur_min,dur_sec);   
							
						sb.append("Duration:").append(mVideoDuration).append("\n")
						.append("Bitrate:").append(DeviceViewUtils.formatSize(mVideoBitRate)).append("/s\nFormat:").append(mime == null ? "*" : mime).append("\n");
					}
				}
				
				String mCreateTime = null;
				String mModifiedTime = null;
				// Creation time is read through java.nio only on Android O and later; older
				// devices fall back to the modification time.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					BasicFileAttributeView basicView = Files.getFileAttributeView(file.toPath(), BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
					BasicFileAttributes attr = basicView.readAttributes();
					mCreateTime = DeviceViewUtils.formatTime(null, attr.creationTime().toMillis());
					mModifiedTime = DeviceViewUtils.formatTime(null, attr.lastModifiedTime().toMillis());
				} else {
					mModifiedTime = DeviceViewUtils.formatTime(null, file.lastModified());
				}
					
				outTime[0] = (!TextUtils.isEmpty(mCreateTime) ? mCreateTime : mModifiedTime);
			}  catch(Exception e){
				e.printStackTrace();
				return null;
			}

			return mVideoDuration;

		}
	}

	/**
	 * A value of 0 clears every selection, 1 selects every item, and any other value inverts each
	 * item's state.
	 */
	public void applySelection(int selectType) {
		synchronized (items) {
			for (MediaItem item: items) {
				if (selectType == 0) { // not-select
					item.selected = false;
				}
				else if (selectType == 1) {
					item.selected = true;
				}
				else {
					item.selected = !item.selected; // invert each
				}
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Both entering and leaving selection mode start with nothing selected.
	 */
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;

		applySelection(0); // not-select

		notifyDataSetChanged();
	}

	/**
	 * Replaces the whole list, and a null list leaves the adapter empty.
	 */
	public void setItems(List<String> paths) {
		synchronized (items) {
			items.clear();

			if (paths != null) {
				for (String path: paths) {
					items.add(new MediaItem(path));
				}
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;

		// Sizes are computed only when a cell is inflated. Recycled views keep the sizes they were
		// first given, so a later width change does not resize them.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.imagelayout, null);

			holder.snapshotImage = view.findViewById(R.id.snapshot_image);
			holder.checkImage = view.findViewById(R.id.check_image);
			holder.flagImage = view.findViewById(R.id.flag_image);

			holder.timeText = view.findViewById(R.id.timeText);
			holder.titleText = view.findViewById(R.id.titleText);

			holder.snapshotImage.setScaleType(ImageView.ScaleType.FIT_XY);

			holder.titleText.setVisibility(View.GONE);
			holder.timeText.setVisibility(View.GONE);

			float containerWidth = parent.getWidth();
			if (containerWidth < 1) containerWidth = defaultItemWidth;

			float offset = gridView.getHorizontalSpacing();

			int count = gridView.getNumColumns();
			// Cells share the width left after the gaps between columns. With the default width
			// 1000, spacing 10 and 3 columns, a cell is (1000 - 20) / 3 ≈ 326.7 px wide and 196 px
			// high. That gives a 33.3 px check mark, a 58.8 px centered flag and 49 px text strips
			// with 24.5 px text.
			float itemWidth = (containerWidth - offset * (count - 1)) / count;
			float itemHeight = itemWidth * 0.6f;

			float checkSize = itemHeight * 0.17f;
			float flagSize = itemHeight * 0.3f;

			float textHeight = itemHeight * 0.25f;

			DeviceViewUtils.setAbsListViewSize(0, 0, itemWidth, itemHeight, view);

			DeviceViewUtils.setFrameLayoutFrame(0, 0, itemWidth, itemHeight, holder.snapshotImage);

			float edgeSpace = checkSize * 0.3f;
			// Puts the check mark in the top-right corner, inset by 30% of its own size from both
			// edges.
			DeviceViewUtils.setFrameLayoutFrame(itemWidth-checkSize-edgeSpace, edgeSpace, checkSize, checkSize, holder.checkImage);
			DeviceViewUtils.setFrameLayoutFrame((itemWidth-flagSize)/2, (itemHeight-flagSize)/2, flagSize, flagSize, holder.flagImage);

			DeviceViewUtils.setFrameLayoutFrame(0, itemHeight-textHeight, itemWidth, textHeight, holder.timeText);
			DeviceViewUtils.setFrameLayoutFrame(0, 0, itemWidth, textHeight, holder.titleText);

			holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight * 0.5f);
			holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight * 0.5f);

			view.setTag(holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
		}

		bindView(holder, (MediaItem) getItem(position));

		return view;
	}

	/**
	 * A video shows its .pic companion image rather than the video file, plus the centered flag.
	 * Both text views stay hidden, but their text is still refreshed.
	 */
	public void bindView(ViewHolder holder, MediaItem item) {
		if (holder == null || item == null) return;

		holder.item = item;

		boolean isVideo = DeviceViewUtils.isLastSegmentAnyOf(item.path, "mp4", "mov", "avi");
		Glide.with(context).load(isVideo ? (item.path + ".pic"): item.path).into(holder.snapshotImage);

		holder.flagImage.setVisibility(isVideo ? View.VISIBLE: View.GONE);

		holder.checkImage.setVisibility(selectionMode? View.VISIBLE: View.GONE);
		holder.checkImage.setImageResource(item.selected ? R.drawable.check_sel : R.drawable.check_nor);

		holder.timeText.setVisibility(View.GONE);
		holder.timeText.setText(item.duration);
		holder.titleText.setText(item.displayTime);
	}

	public void setDefaultItemWidth(float defaultItemWidth) {
		this.defaultItemWidth = defaultItemWidth;
	}

	/**
	 * Rebinds only a cell currently attached to the grid, matched by identity or by equal path,
	 * and stops at the first match. Cells not on screen pick up the change when getView binds them
	 * next.
	 */
	public void refreshItem(MediaItem item) {
		if (gridView == null || item == null) return;

		for (int i = 0; i < gridView.getChildCount(); i ++) {
			View view = gridView.getChildAt(i);
			if (view == null || (!(view.getTag() instanceof ViewHolder))) {
				continue;
			}

			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder.item == item || holder.item.path.equals(item.path)) {
				bindView(holder, item);

				break;
			}
		}
	}
}
