/*
 * Gives Glide the decoders and encoders for loading Bitmaps from a ParcelFileDescriptor. Fresh
 * loads decode the descriptor directly. Results already in the disk cache are read back as a File,
 * opened as a stream and decoded with the same pool and format. Only the decoded Bitmap is encoded
 * for the cache.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.NullEncoder;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.provider.DataLoadProvider;

import java.io.File;

public class ParcelFileBitmapProvider implements DataLoadProvider<ParcelFileDescriptor, Bitmap> {
   public final ResourceDecoder<File, Bitmap> cacheDecoder;
   public final FileDescriptorBitmapDecoder fileDescriptorDecoder;
   public final Encoder<ParcelFileDescriptor> fileDescriptorEncoder;
   public final BitmapEncoder bitmapEncoder;

   public ParcelFileBitmapProvider(BitmapPool bitmapPool, DecodeFormat decodeFormat) {
      // Both decoders share the bitmap pool and decode format passed in.
      this.cacheDecoder = new FileToStreamDecoder<>(new StreamBitmapDecoder(bitmapPool, decodeFormat));
      this.fileDescriptorDecoder = new FileDescriptorBitmapDecoder(bitmapPool, decodeFormat);
      this.bitmapEncoder = new BitmapEncoder();
      // NullEncoder does not write the source descriptor, so only decoded Bitmaps, written by
      // bitmapEncoder, reach the disk cache.
      this.fileDescriptorEncoder = NullEncoder.get();
   }

   @Override
   public ResourceDecoder<File, Bitmap> getCacheDecoder() {
      return this.cacheDecoder;
   }

   @Override
   public ResourceEncoder<Bitmap> getEncoder() {
      return this.bitmapEncoder;
   }

   @Override
   public ResourceDecoder<ParcelFileDescriptor, Bitmap> getSourceDecoder() {
      return this.fileDescriptorDecoder;
   }

   @Override
   public Encoder<ParcelFileDescriptor> getSourceEncoder() {
      return this.fileDescriptorEncoder;
   }
}
