/*
 * Contract for applying a scale factor and offset to an image view.
 */
package unnamed;

import android.widget.ImageView;

public interface ImageViewScaler {
	void scale(ImageView imageView, float scale, float offset);
}
