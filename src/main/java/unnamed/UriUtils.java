package unnamed;

import android.net.Uri;

import java.util.List;

/**
 * Asset Uris for UriLoader: file:///android_asset/<path>. Glide's own parser of these is not
 * public.
 */
public final class UriUtils {
    public static final String ASSET_SEGMENT = "android_asset";
    public static final String ASSET_PREFIX = "file:///" + ASSET_SEGMENT + "/";

    public static boolean isAndroidAssetUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return "file".equals(uri.getScheme()) && !segments.isEmpty()
                && ASSET_SEGMENT.equals(segments.get(0));
    }

    /**
     * The path inside the assets, as AssetManager.open takes it.
     */
    public static String getAssetPath(Uri uri) {
        return uri.toString().substring(ASSET_PREFIX.length());
    }
}
