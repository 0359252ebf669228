/*
 * Adapts a GifBitmapWrapper to Glide's Resource contract: it returns the wrapper itself and its
 * reported size, and on recycle it frees whichever inner bitmap or GIF resource the wrapper holds.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;

import java.util.Objects;

public class GifBitmapWrapperResource implements Resource<GifBitmapWrapper> {
    public final GifBitmapWrapper data;

    public GifBitmapWrapperResource(GifBitmapWrapper data) {
        this.data = Objects.requireNonNull(data, "Data must not be null");
    }

    @Override
    public void recycle() {
        // Either inner resource may be absent, so each is null-checked and recycled on its own; a
        // wrapper holding both releases both.
        final Resource<Bitmap> bitmapResource = data.getBitmapResource();
        if (bitmapResource != null) {
            bitmapResource.recycle();
        }

        final Resource<GifDrawable> gifResource = data.getGifResource();
        if (gifResource != null) {
            gifResource.recycle();
        }
    }

    @Override
    public GifBitmapWrapper get() {
        return data;
    }

    @Override
    public int getSize() {
        return data.getSize();
    }
}
