/*
 * Builds Glide fetchers that produce an ImageVideoWrapper from two loaders for the same model, one
 * giving an InputStream and one a ParcelFileDescriptor. getResourceFetcher asks each configured
 * loader for its fetcher and wraps whichever exist in a CombinedFetcher. The CombinedFetcher then
 * loads both sources and tolerates the failure of one as long as the other produced data. cleanup
 * and cancel are passed on to every fetcher present.
 */
package unnamed;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.InputStream;

/**
 * A {@link ModelLoader} that combines a stream loader and a file descriptor loader.
 *
 */

public class CombinedLoader<A> implements ModelLoader<A, ImageVideoWrapper> {
  public final ModelLoader<A, InputStream> streamLoader;
  public final ModelLoader<A, ParcelFileDescriptor> fileDescriptorLoader;

  public CombinedLoader(ModelLoader<A, InputStream> streamLoader,
      ModelLoader<A, ParcelFileDescriptor> fileDescriptorLoader) {
    // Either loader may be null on its own, but with neither there would be nothing to fetch, so
    // construction fails early.
    if (streamLoader == null && fileDescriptorLoader == null) {
      throw new NullPointerException(
          "At least one of streamLoader and fileDescriptorLoader must be non null");
    }
    this.streamLoader = streamLoader;
    this.fileDescriptorLoader = fileDescriptorLoader;
  }

  @Override
  public DataFetcher<ImageVideoWrapper> getResourceFetcher(A model, int width, int height) {
    DataFetcher<InputStream> streamFetcher = null;
    if (streamLoader != null) {
      streamFetcher = streamLoader.getResourceFetcher(model, width, height);
    }
    DataFetcher<ParcelFileDescriptor> fileDescriptorFetcher = null;
    if (fileDescriptorLoader != null) {
      fileDescriptorFetcher = fileDescriptorLoader.getResourceFetcher(model, width, height);
    }
    // Null is returned only when no fetcher could be made, e.g. one loader is configured but
    // returns null for this model and the other is absent; otherwise a wrapper is built even if
    // one side is null.
    if (streamFetcher == null && fileDescriptorFetcher == null) {
      return null;
    }
    return new CombinedFetcher(streamFetcher, fileDescriptorFetcher);
  }

  /**
   * Either fetcher may be null. getResourceFetcher only builds one when at least one fetcher exists,
   * and getId relies on that.
   */
  public static class CombinedFetcher implements DataFetcher<ImageVideoWrapper> {
    public final DataFetcher<InputStream> streamFetcher;
    public final DataFetcher<ParcelFileDescriptor> descriptorFetcher;

    public CombinedFetcher(DataFetcher<InputStream> streamFetcher,
        DataFetcher<ParcelFileDescriptor> descriptorFetcher) {
      this.streamFetcher = streamFetcher;
      this.descriptorFetcher = descriptorFetcher;
    }

    @Override
    public String getId() {
      // The stream fetcher's id wins when both exist, so the id matches the stream side.
      if (streamFetcher != null) {
        return streamFetcher.getId();
      } else {
        return descriptorFetcher.getId();
      }
    }

    @Override
    public void cleanup() {
      if (streamFetcher != null) {
        streamFetcher.cleanup();
      }
      if (descriptorFetcher != null) {
        descriptorFetcher.cleanup();
      }
    }

    @Override
    public void cancel() {
      if (streamFetcher != null) {
        streamFetcher.cancel();
      }
      if (descriptorFetcher != null) {
        descriptorFetcher.cancel();
      }
    }

    @Override
    public ImageVideoWrapper loadData(Priority priority) throws Exception {
      // Example: if the stream throws and the descriptor succeeds, the wrapper holds only the
      // descriptor; if both fail, the descriptor's exception is rethrown.
      InputStream stream = null;
      if (streamFetcher != null) {
        try {
          stream = streamFetcher.loadData(priority);
        } catch (Exception e) {
          Log.isLoggable("IVML", Log.VERBOSE);
          // The stream error is swallowed only while a descriptor fetcher remains to try; with
          // none, it propagates.
          if (descriptorFetcher == null) {
            throw e;
          }
        }
      }
      ParcelFileDescriptor descriptor = null;
      if (descriptorFetcher != null) {
        try {
          descriptor = descriptorFetcher.loadData(priority);
        } catch (Exception e) {
          Log.isLoggable("IVML", Log.VERBOSE);
          // This is also reached when the stream fetcher returned null without throwing, so a
          // descriptor error is thrown whenever no stream was obtained.
          if (stream == null) {
            throw e;
          }
          // Else suppress the exception and return only the stream.
        }
      }
      return new ImageVideoWrapper(stream, descriptor);
    }
  }
}
