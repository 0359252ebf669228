/*
 * Applies a bitmap transformation to a GIF by transforming only its first frame. When that yields
 * a different bitmap, it builds a new GifDrawable from the original drawable, the transformed
 * frame and the transformation.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableResource;

public class BitmapTransformation implements Transformation<GifDrawable> {

	public final Transformation<Bitmap>  transformation;
	public final BitmapPool bitmapPool;

	public BitmapTransformation(Transformation<Bitmap> transformation,	BitmapPool bitmapPool) {
		this.transformation = transformation;
		this.bitmapPool = bitmapPool;
	}

	@Override
	public String getId() {
		// The id is the wrapped transformation's, so the GIF variant shares it.
		return transformation.getId();
	}

	@Override
	public Resource<GifDrawable> transform(Resource<GifDrawable> resource, int outWidth, int outHeight) {

		GifDrawable gifDrawable = resource.get();
		Bitmap firstBitmap = resource.get().getFirstFrame();
		Resource<Bitmap> bitmapResource = new BitmapResource(firstBitmap, bitmapPool);

		Resource<Bitmap> transformed = transformation.transform(bitmapResource, outWidth, outHeight);
		Bitmap transformedBitmap = transformed.get();
		// If the transformation hands back the same first-frame bitmap, the input resource is
		// returned as is; any other bitmap produces a new resource.
		if (!transformedBitmap.equals(firstBitmap)) {
			return new GifDrawableResource(new GifDrawable(gifDrawable, transformedBitmap, transformation));
		}

		return resource;
	}

}
