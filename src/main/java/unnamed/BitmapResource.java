/*
 * Wraps a non-null bitmap together with the pool it goes back to, reports its byte size, and hands
 * it back to the pool on recycle.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Util;

import java.util.Objects;

/**
 * A {@link Resource} wrapping a {@link Bitmap}.
 */
public class BitmapResource implements Resource<Bitmap> {
	public final Bitmap bitmap;
	public final BitmapPool bitmapPool;

	public static BitmapResource wrap(Bitmap bitmap, BitmapPool bitmapPool) {
		// Null input yields null instead of the constructor's NullPointerException.
		if (bitmap == null) {
			return null;
		} else {
			return new BitmapResource(bitmap, bitmapPool);
		}
	}

	public BitmapResource(Bitmap bitmap, BitmapPool bitmapPool) {
		this.bitmap = Objects.requireNonNull(bitmap, "Bitmap must not be null");
		this.bitmapPool = Objects.requireNonNull(bitmapPool, "BitmapPool must not be null");
	}

	@Override
	public void recycle() {
		// If the pool declines the bitmap, it is recycled directly so its memory is still freed.
		if (!bitmapPool.put(bitmap)) {
			bitmap.recycle();
		}
	}

	@Override
	public Bitmap get() {
		return bitmap;
	}

	@Override
	public int getSize() {
		return Util.getBitmapByteSize(bitmap);
	}

}
