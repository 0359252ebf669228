package unnamed;

import com.bumptech.glide.request.animation.GlideAnimation;

public interface FutureFactory<R> {
    /**
     * Returns a GlideAnimation; what the two flags change depends on the implementation.
     */
    GlideAnimation<R> createFuture(boolean additionalCacheKeys, boolean isMemoryCacheable);
}
