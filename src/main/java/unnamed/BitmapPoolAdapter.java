/*
 * Adapts a Glide BitmapPool to the GIF decoder's bitmap provider, so decoded frames take bitmaps
 * from the pool and give them back to it.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * A Pool adapter implementation that references the {@link BitmapPool}
 * implementation.
 */
public class BitmapPoolAdapter implements GifDecoder.BitmapProvider {
    public final BitmapPool bitmapPool;

    public BitmapPoolAdapter(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        return bitmapPool.get(width, height, config);
    }

    @Override
    public void release(Bitmap bitmap) {
        // A bitmap the pool declines to keep is recycled at once, so its memory is freed instead
        // of being left to the garbage collector.
        if (!bitmapPool.put(bitmap)) {
            bitmap.recycle();
        }
    }
}
