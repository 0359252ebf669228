/*
 * Adapts a Glide model loader for Uris so that it can load Android resources by integer id.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

public class ResourceLoader<T> implements ModelLoader<Integer, T> {
   public final Resources resources;
   public final ModelLoader<Uri, T> uriLoader;

   public ResourceLoader(Context context, ModelLoader<Uri, T> uriLoader) {
      this(context.getResources(), uriLoader);
   }

   public ResourceLoader(Resources resources, ModelLoader<Uri, T> uriLoader) {
      this.resources = resources;
      this.uriLoader = uriLoader;
   }

   @Override
   public DataFetcher<T> getResourceFetcher(Integer resourceId, int width, int height) {
      Uri resourceUri = null;

      try {
         resourceUri = Uri.parse("android.resource://" + this.resources.getResourcePackageName(resourceId) + '/' + this.resources.getResourceTypeName(resourceId) + '/' + this.resources.getResourceEntryName(resourceId));
      } catch (Resources.NotFoundException e) {
         if (Log.isLoggable("ResourceLoader", Log.WARN)) {
            Log.w("ResourceLoader", "Received invalid resource id: " + resourceId, e);
         }
      }

      return resourceUri != null ? this.uriLoader.getResourceFetcher(resourceUri, width, height) : null;
   }
}
