/*
 * Supplies thumbnails for picture and video files from a memory cache, loading missing ones on a
 * single background thread. getThumbnail classifies the path by extension and returns a cached
 * bitmap at once if one exists. Otherwise it queues a job that, for videos, first writes a small
 * JPEG beside the file, then decodes the image scaled to the requested size, posts it to the
 * callback through a Handler and caches it. The LRU cache is static and shared, keyed by the
 * decoded file's path, and sized to one eighth of the maximum heap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailManager {

    /**
     * Type codes returned by getMediaType; only PICTURE and VIDEO lead to a thumbnail in
     * getThumbnail.
     */
    public final static int UNKNOWN = -1;
    public final static int PICTURE = 1;
    public final static int VIDEO = 2;
    public final static int LP = 3;

    public static ThumbnailManager instance = new ThumbnailManager();

    /**
     * Static but assigned in the constructor, so each new instance replaces the cache that every
     * caller shares.
     */
    public static LruCache<String, Bitmap> bitmapCache;
    /**
     * One thread, so queued thumbnail jobs run one at a time in submission order.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(1);

    public final Canvas canvas = new Canvas();

    /**
     * Null or empty paths give UNKNOWN; extensions are tested picture first, then video, then tmp.
     */
    public static int getMediaType(String path) {
        int type = UNKNOWN;
        if (path != null && !path.equals("")) {
            if (DeviceViewUtils.isLastSegmentAnyOf(path, "jpg", "jpeg", "png", "pic")) {
                type = PICTURE;
            } else if (DeviceViewUtils.isLastSegmentAnyOf(path, "mov", "mp4", "avi", "ts")) {
                type = VIDEO;
            } else if (DeviceViewUtils.isLastSegmentAnyOf(path, "tmp")) {
                type = LP;
            }

        }
        return type;
    }

    public interface ThumbnailCallback {
        void onThumbnailLoaded(Bitmap bitmap, String path);
    }

    public ThumbnailManager() {
        final int maxMemory = (int) Runtime.getRuntime().maxMemory(); // bytes
        final int cacheSize = maxMemory / 8; // bytes

        // Sizes are in bytes, e.g. a 128x96 ARGB_8888 bitmap has 512 row bytes and counts 49152
        // against the budget.
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static ThumbnailManager getInstance() {
        return instance;
    }

    public final boolean fileExists(String path) {
        boolean result = false;
        if (path != null && !path.equals("")) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    result = true;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * An existing entry is kept rather than replaced, and null is never stored, so a failed decode
     * is retried on the next request.
     */
    public final void cacheBitmap(String path, Bitmap bitmap) {
        if (getCachedBitmap(path) == null) {
            if (null != bitmap) {
                bitmapCache.put(path, bitmap);
            }
        }
    }

    /**
     * Example: a 4000x3000 image for a 1000x800 view gives ceil(4.0)=4 and ceil(3.75)=4, so scale
     * 4; images already within the view, or a non-positive view size, give 1.
     */
    public final int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight) {
        int scale = 1;
        if (viewWidth > 0 && viewHeight > 0) {
            final int orgWidth = options.outWidth;
            final int orgHeight = options.outHeight;
            if ((orgWidth > viewWidth) || (orgHeight > viewHeight)) {
                final double scaleH = Math.ceil((1.0f * orgWidth) / ((float) viewWidth));
                final double scaleV = Math.ceil((1.0f * orgHeight) / ((float) viewHeight));
                scale = (int) ((scaleH > scaleV) ? scaleH : scaleV);
            }
        }
        return scale;
    }

    public final Bitmap decodeBitmapFromFile(String path, int width, int height) {
        final int MAX_SIZE = 4096;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads outWidth and outHeight, which computeScale needs before the
        // real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A non-positive or oversized request is capped at 4096, so e.g. width 0 becomes 4096.
        int realWidth = width <= 0 ? MAX_SIZE : Math.min(width, MAX_SIZE);
        int realHeight = height <= 0 ? MAX_SIZE : Math.min(height, MAX_SIZE);
        options.inSampleSize = computeScale(options, realWidth, realHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
        }
        return bitmap;
    }

    public final Bitmap getCachedBitmap(String path) {
        return TextUtils.isEmpty(path) ? null : bitmapCache.get(path);
    }

    public Bitmap getThumbnail(String path, Point point, ThumbnailCallback callback) {
        Bitmap bitmap = null;
        final int type = getMediaType(path);

        final String mediaPath;
        if (type == PICTURE) {
            mediaPath = path;
        } else if (type == VIDEO) {
            // Videos are shown through a JPEG stored next to them, named as the video path plus
            // .pic.
            mediaPath = path + ".pic";
        } else {
            mediaPath = null;
        }

        if (TextUtils.isEmpty(mediaPath)) {
            return null;
        }

        // A missing .pic file is accepted for a video because the background job creates it; other
        // types stop here.
        if (!fileExists(mediaPath)) {
            if (type != VIDEO) {
                return null;
            }
        }

        bitmap = getCachedBitmap(mediaPath);

        // Handler() binds to the calling thread's looper, so getThumbnail must run on a thread
        // with a Looper, and the callback fires on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                callback.onThumbnailLoaded((Bitmap) msg.obj, path);
            }
        };

        // On a cache hit the bitmap is returned directly and the callback is not invoked; on a
        // miss null is returned and the result arrives later through the callback.
        if (bitmap == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mediaPath != null) {
                        String photoPath = mediaPath;
                        if (type == ThumbnailManager.VIDEO && !fileExistsOf(ThumbnailManager.this, photoPath)) {
                            createVideoThumbnailFile(path);
                            // If the thumbnail could not be written, the job ends without calling
                            // the callback.
                            if (!fileExistsOf(ThumbnailManager.this, photoPath)) {
                                return;
                            }
                        }
                        Bitmap bmp = decodeThumbnailOf(ThumbnailManager.this, photoPath, point == null ? 0 : point.x, point == null ? 0 : point.y);
                        final Message message = handler.obtainMessage();
                        message.obj = bmp;
                        // The bitmap, possibly null after a failed decode, is delivered before it
                        // is cached; the cache ignores null.
                        handler.sendMessage(message);
                        cacheBitmapOf(ThumbnailManager.this, photoPath, bmp);
                    }
                }
            });
        }

        return bitmap;
    }

    public static boolean fileExistsOf(ThumbnailManager thumbnailManager, String photoPath) {

        return thumbnailManager.fileExists(photoPath);
    }

    public static Bitmap decodeThumbnailOf(ThumbnailManager thumbnailManager, String photoPath, int x, int y) {
        return thumbnailManager.decodeBitmapFromFile(photoPath, x, y);
    }

    public static void cacheBitmapOf(ThumbnailManager thumbnailManager, String photoPath, Bitmap bmp) {
        thumbnailManager.cacheBitmap(photoPath, bmp);
    }

    public static boolean createVideoThumbnailFile(String videoPath) {
        if (videoPath == null || videoPath.equals("") || !PathValidator.isPathValid(videoPath)) {
            return false;
        }

        // The captured frame is saved with a target height of 90; see saveBitmapAsJpeg for the
        // scaling.
        return saveBitmapAsJpeg(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND), videoPath + ".pic", 90);
    }

    public static boolean saveBitmapAsJpeg(Bitmap bitmap, String filePath, int maxHeight) {
        if (bitmap == null || filePath == null) {
            return false;
        }
        try {
            int targetH = maxHeight <= 0 ? bitmap.getHeight() : maxHeight;

            // Integer division allows only whole-number reductions, e.g. 640x480 with target 90
            // gives ratio 5 and a 128x96 file; a bitmap shorter than the target stays at full
            // size.
            int ratio = Math.max(bitmap.getHeight() / targetH, 1);
            int thumbW = bitmap.getWidth() / ratio;
            int thumbH = bitmap.getHeight() / ratio;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, thumbW, thumbH, true);

            File file = new File(filePath);
            if (file.exists()) {
                // Any existing file is deleted before the new one is written at quality 100.
                file.delete();
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
