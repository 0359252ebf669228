/*
 * A Glide ModelLoader that picks a DataFetcher for a Uri by its scheme. file, content and
 * android.resource Uris go to fetchers provided by a subclass; asset Uris are passed as their
 * asset path. http and https Uris go to the wrapped GlideUrl loader.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

public abstract class UriLoader<T> implements ModelLoader<Uri, T> {
    public final ModelLoader<GlideUrl, T> urlLoader;
    public final Context context;

    public UriLoader(Context context, ModelLoader<GlideUrl, T> urlLoader) {
        this.context = context;
        this.urlLoader = urlLoader;
    }

    @Override
    public final DataFetcher<T> getResourceFetcher(Uri model, int width, int height) {
        String scheme = model.getScheme();

        DataFetcher<T> result = null;
        if (isLocalScheme(scheme)) {
            // Assets are detected only inside the local branch, so an asset Uri is recognized only
            // with one of those three schemes.
            if (UriUtils.isAndroidAssetUri(model)) {
                String path = UriUtils.getAssetPath(model);
                result = getAssetFetcher(context, path);
            } else {
                result = getLocalUriFetcher(context, model);
            }
        } else if (urlLoader != null && ("http".equals(scheme) || "https".equals(scheme))) {
            result = urlLoader.getResourceFetcher(new GlideUrl(model.toString()), width, height);
        }
        // Any other scheme, a null scheme, or a web Uri with no urlLoader returns null.
        return result;
    }

    public static boolean isLocalScheme(String scheme) {
        return "file".equals(scheme)
                || "content".equals(scheme)
                || "android.resource".equals(scheme);
    }

    public abstract DataFetcher<T> getAssetFetcher(Context context, String path);

    public abstract DataFetcher<T> getLocalUriFetcher(Context context, Uri uri);
}
