/*
 * Feeds a ViewPager with one zoomable photo page per entry in a shared path list. Each page's
 * image is loaded through ThumbnailManager, and video entries get a play button that opens
 * ActPlayer. A thumbnail path is swapped for its full-size file once ThumbnailManager reports that
 * the file exists. This check happens when a page is instantiated, and again when
 * notifyDataSetChanged makes getItemPosition re-evaluate the pages. setPaths fills the list and
 * triggers that refresh. viewWidth and viewHeight are passed to
 * DeviceViewUtils.setFrameLayoutFrame for every new page, so they need to be set before pages are
 * built.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.hti.cvscope.R;
import com.torsavik.ActPlayer;
import com.renberio.camtechfpv.myview.lxBtn;

import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter
{
    /**
     * Backs the pager; several methods lock on it, and getItemPosition and instantiateItem rewrite
     * entries in place when a full-size file replaces a thumbnail.
     */
    public final List<String> paths = new ArrayList<>();
    public String currentPath = null;
    public float viewWidth = 0;
    public float viewHeight = 0;
    public LayoutInflater inflater;
    public Context context = null;
    /**
     * Appended to an AVI file name to form its thumbnail path, e.g. /d/a.avi has the thumbnail
     * /d/Thumbnail/Thumbnail_a.avi.pic.
     */
    public String thumbSuffix = ".pic";
    public PhotoItemListener listener = null;

    public PhotoPagerAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        synchronized (paths) {
            paths.clear();
        }
    }

    public List<String> getPaths() {
        return paths;
    }


    /**
     * Replaces the contents rather than the list object, so a reference obtained from getPaths
     * stays live; a null or empty list leaves the adapter with no pages.
     */
    public void setPaths(List<String> list, String path) {
        this.currentPath = path;
        synchronized (paths)
        {
            paths.clear();
            if(list != null && list.size() > 0)
                paths.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // 获取条目数量
    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // The page's tag holds its PhotoView, and the PhotoView's tag holds the displayed path. A
        // thumbnail image whose full file now exists is rewritten in the list, e.g.
        // /d/Thumbnail/Thumbnail_x.jpg becomes /d/x.jpg, and POSITION_NONE makes the pager rebuild
        // that page. AVI thumbnail entries are always rebuilt, so instantiateItem can check for
        // the video file again.
        final View view = (View) object;
        Object tag = view.getTag();
        if (tag instanceof  PhotoView)
        {
            Object pathTag = ((PhotoView)tag).getTag();
            if (pathTag instanceof String)
            {
                final String path = (String) pathTag;
                boolean isImage = DeviceViewUtils.isLastSegmentAnyOf(path, "jpg", "png", "jpeg");
                if (isImage && path.contains("Thumbnail/Thumbnail_"))
                {
                    final String newPath = path.replace("Thumbnail/Thumbnail_", "");
                    if (ThumbnailManager.getInstance().fileExists(newPath))
                    {
                        int index = paths.indexOf(path);
                        // If the entry is no longer in the list, the page is reported unchanged.
                        if (index >= 0)
                        {
                            paths.set(index, newPath);
                            view.setTag(newPath);
                            // item changed: rebuild the page
                            return POSITION_NONE;
                        }
                    }
                }
                else if(path.endsWith(".avi" + thumbSuffix))
                {
                    return POSITION_NONE;
                }
            }
        }
        // item unchanged
        return POSITION_UNCHANGED;
    }

    // 初始化条目
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Inflated without a parent and added to the container at the end; the PhotoView is stored
        // as the page tag for getItemPosition.
        View view = inflater.inflate(R.layout.lg_photo_adapter, null);
        final PhotoView imageView = view.findViewById(R.id.PhotoViewImgView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setTag(imageView);
        DeviceViewUtils.setFrameLayoutFrame(0, 0, viewWidth, viewHeight, view);
        DeviceViewUtils.setFrameLayoutFrame(0, 0, viewWidth, viewHeight, imageView);

        final String item = paths.get(position);
        String filepath = item;
        String path = filepath;
        Bitmap photo = null;

        // For an AVI file the image shown is its thumbnail, e.g. /d/a.avi shows
        // /d/Thumbnail/Thumbnail_a.avi.pic, while filepath keeps the video path for the play
        // button.
        if (DeviceViewUtils.isLastSegmentAnyOf(path, "avi"))
        {
            try {
                final File file = new File(filepath);
                final String fileName = file.getName();
                final long lenght = file.length() / 1024;
                final String dirPath = path.substring(0, path.length() - fileName.length());
                path = dirPath + "Thumbnail/Thumbnail_" + fileName + thumbSuffix;
            } catch (Exception e) {
                // keep the original path
            }
        }
        else if(filepath.endsWith(".avi" + thumbSuffix))
        {
            // Maps an AVI thumbnail entry back to its video, e.g. /d/Thumbnail/Thumbnail_a.avi.pic
            // to /d/a.avi. If the video exists, the list entry becomes the video; otherwise
            // filepath reverts to the thumbnail, which marks the play button as inactive below.
            filepath = filepath.replace("Thumbnail/Thumbnail_", "").replace(".avi.pic",".avi");
            if(ThumbnailManager.getInstance().fileExists(filepath)){
                paths.set(position, filepath);
            } else {
                filepath = path;
            }
        }
        else
        {
            final String pathSign = "Thumbnail/Thumbnail_";
            boolean isImage = DeviceViewUtils.isLastSegmentAnyOf(path, "jpg", "png", "jpeg");
            // When ThumbnailManager finds the full-size image, it replaces the thumbnail both in
            // the list and as the displayed path.
            if (isImage && path.contains(pathSign))
            {
                final String newPath = path.replace(pathSign, "");
                if (ThumbnailManager.getInstance().fileExists(newPath))
                {
                    paths.set(position, newPath);
                    path = newPath;
                }
            }
        }

        // Tagging the view with its path lets the asynchronous callback find this page with
        // findViewWithTag; if the page has been removed from the container, the lookup returns
        // null and the bitmap is not applied.
        imageView.setTag(path);

        // Both the returned bitmap and the callback's bitmap are applied when they are non-null.
        photo = ThumbnailManager.getInstance().getThumbnail(path, null, new ThumbnailManager.ThumbnailCallback() {
            @Override
            public void onThumbnailLoaded(Bitmap bitmap, String path) {
                PhotoView iv = (PhotoView) container.findViewWithTag(path);
                if(bitmap != null && iv != null)
                {
                    Resources resources = PhotoPagerAdapter.this.context.getResources();
                    iv.setImageDrawable(new BitmapDrawable(resources, bitmap));
                }
            }
        });

        if(photo != null)
        {
            Resources resources = this.context.getResources();
            imageView.setImageDrawable(new BitmapDrawable(resources, photo));
        }

        // A mov, mp4 or avi file shows an opaque, clickable button; an AVI thumbnail with no video
        // file shows it at half opacity and not clickable; any other file hides it.
        final boolean invalidVideo = filepath.endsWith(".avi" + thumbSuffix);
        final boolean isVideo = DeviceViewUtils.isLastSegmentAnyOf(filepath, "mov", "mp4", "avi");

        boolean visible = invalidVideo || isVideo;
        lxBtn playButton = view.findViewById(R.id.PhotoViewVideoBtn);
        playButton.setState(false, R.drawable.play_btn, R.drawable.play_btn);
        playButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        playButton.setAlpha(invalidVideo ? 0.5f : 1.0f);

        // The click handler reads the path back from the button tag instead of capturing it.
        playButton.setTag(filepath);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Object tag = v.getTag();
                if(tag instanceof String) launchPlayer(0, (String) tag);
            }
        });
        playButton.setClickable(isVideo);
        container.addView(view);

        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

    /**
     * Opens ActPlayer with the path, the bare file name as the title and an empty date-time
     * string.
     */
    public final void launchPlayer(int idx, String item)
    {
        final String name = new File(item).getName();

        Intent intent = new Intent(context, ActPlayer.class);
        // 设置FLAG_ACTIVITY_CLEAR_TOP标记，可以把本应用程序里面已经实例化的Activity之上的Activity都结束掉，实例化并显示需要显示的Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PlayPathKey", item);
        intent.putExtra("PlayTitleKey", name);
        intent.putExtra("PlayDateTimeKey", "");
        context.startActivity(intent);

    }

    public String getPath(int idx)
    {
        String path = null;
        synchronized (paths) {
            // Out-of-range indices return null instead of throwing.
            path = idx >= 0 && idx < paths.size() ? paths.get(idx) : null;
        }
        return path;
    }

    // 删除一条数据
    public void deleteItem(int index)
    {
        // Deletes the file through PathUtil.deletePath, then removes the entry from the list by
        // value; this method does not call notifyDataSetChanged.
        synchronized (paths)
        {
            if (index >= 0 && index < paths.size())
            {
                String path = paths.get(index);
                if(path == null) return;

                PathUtil.deletePath(context, path);
                paths.remove(path);
            }
        }
    }

    // 返回指定item的位置
    public int indexOfPath(String path){
        // Returns -1 for a null or empty path and -2 when nothing matches, so callers can tell the
        // two cases apart; with duplicates, the first index wins.
        if(TextUtils.isEmpty(path)) return -1;
        synchronized (paths)
        {
            for (int i = 0; i < paths.size(); i++) {
                String item = paths.get(i);
                if (item != null && item.equals(path)) return i;
            }
        }
        return -2;
    }

    public interface PhotoItemListener
    {
    }
}
