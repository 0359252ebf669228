/*
 * Base Glide target that shows loads in an ImageView. Placeholder and error drawables are set
 * directly on the view. A ready resource runs through the supplied animation, or is handed to the
 * subclass's setResource when no animation applies.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

public abstract class ImageViewTarget<Z> extends ViewTarget<ImageView, Z> implements GlideAnimation.ViewAdapter {
   public ImageViewTarget(ImageView view) {
      super(view);
   }

   @Override
   public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
      // A false result from animate means the animation did not display the resource, so it is set
      // directly.
      if (glideAnimation == null || !glideAnimation.animate(resource, this)) {
         this.setResource(resource);
      }
   }

   public abstract void setResource(Z resource);

   @Override
   public void setDrawable(Drawable drawable) {
      this.view.setImageDrawable(drawable);
   }

   @Override
   public Drawable getCurrentDrawable() {
      return this.view.getDrawable();
   }

   @Override
   public void onLoadFailed(Exception e, Drawable errorDrawable) {
      this.view.setImageDrawable(errorDrawable);
   }

   @Override
   public void onLoadStarted(Drawable placeholder) {
      this.view.setImageDrawable(placeholder);
   }

   @Override
   public void onLoadCleared(Drawable placeholder) {
      this.view.setImageDrawable(placeholder);
   }
}
