package unnamed;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.File;

/**
 * Bundles the decoders and encoders for bitmaps from files and parcel descriptors. Each is built
 * once here, and every getter returns that same instance.
 */
public class ParcelFileBitmapProvider implements BitmapProvider<ParcelFileDescriptor, Bitmap> {
   public final Decoder<File, Bitmap> fileBitmapLoader;
   public final FileDescriptorDecoder fileDescriptorDecoder;
   public final ParcelFileDescriptorEncoder<ParcelFileDescriptor> fileDescriptorEncoder;
   public final BitmapEncoder bitmapEncoder;

   public ParcelFileBitmapProvider(BitmapPool bitmapPool, ArrayPool arrayPool) {
      // Both decoders share the bitmap pool and array pool passed in.
      this.fileBitmapLoader = new FileBitmapLoader<>(new FileBitmapDecoder(bitmapPool, arrayPool));
      this.fileDescriptorDecoder = new FileDescriptorDecoder(bitmapPool, arrayPool);
      this.bitmapEncoder = new BitmapEncoder();
      this.fileDescriptorEncoder = EncoderFactory.getFileDescriptorEncoder();
   }

   @Override
   public Decoder<File, Bitmap> getFileBitmapLoader() {
      return this.fileBitmapLoader;
   }

   @Override
   public Encoder<Bitmap> getBitmapEncoder() {
      return this.bitmapEncoder;
   }

   @Override
   public Decoder<ParcelFileDescriptor, Bitmap> getFileDescriptorDecoder() {
      return this.fileDescriptorDecoder;
   }

   @Override
   public ParcelFileDescriptorEncoder<ParcelFileDescriptor> getFileDescriptorEncoder() {
      return this.fileDescriptorEncoder;
   }
}
