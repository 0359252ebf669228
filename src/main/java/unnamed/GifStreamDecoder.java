/*
 * Decodes a GIF input stream into a Glide GifDrawable resource. The whole stream is first read
 * into a byte array. A header parser and a frame decoder are then borrowed from pools, the header
 * is parsed and the first frame decoded. Both helpers are cleared and returned to their pools
 * whether or not decoding succeeds. The resulting drawable keeps the raw bytes and header, and
 * every instance built with the two-argument constructor shares the two static pools.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableResource;
import com.bumptech.glide.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public class GifStreamDecoder implements ResourceDecoder<InputStream, GifDrawable> {
   public final Context appContext;
   public final BitmapPool bitmapPool;
   public final GifDecoderPool decoderPool;
   public final BitmapPoolAdapter gifBitmapProvider;
   public final GifHeaderParserPool headerParserPool;
   public static final GifHeaderParserPool sharedHeaderParserPool = new GifHeaderParserPool();
   public static final GifDecoderPool sharedDecoderPool = new GifDecoderPool();

   public GifStreamDecoder(Context context, BitmapPool bitmapPool) {
      this(context, bitmapPool, sharedHeaderParserPool, sharedDecoderPool);
   }

   public GifStreamDecoder(Context context, BitmapPool bitmapPool, GifHeaderParserPool headerParserPool, GifDecoderPool decoderPool) {
      this.appContext = context.getApplicationContext();
      this.bitmapPool = bitmapPool;
      this.decoderPool = decoderPool;
      this.gifBitmapProvider = new BitmapPoolAdapter(bitmapPool);
      this.headerParserPool = headerParserPool;
   }

   @Override
   public String getId() {
      return "";
   }

   @Override
   public GifDrawableResource decode(InputStream source, int width, int height) {
      byte[] data = readStream(source);
      GifHeaderParser parser = this.headerParserPool.obtain(data);
      GifDecoder decoder = this.decoderPool.obtain(this.gifBitmapProvider);

      GifDrawableResource result;
      try {
         result = this.decodeData(data, width, height, parser, decoder);
      } finally {
         this.headerParserPool.release(parser);
         this.decoderPool.release(decoder);
      }

      return result;
   }

   /**
    * Copies the stream in 16 KB chunks until end of stream. An IOException stops the copy and the
    * bytes read so far are returned, so a failing stream yields a short or empty array instead of
    * an exception. The stream is not closed here.
    */
   public static byte[] readStream(InputStream stream) {
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(16384);
      try {
         byte[] buffer = new byte[16384];
         int read;
         while ((read = stream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, read);
         }
         byteArrayOutputStream.flush();
      } catch (IOException ignored) { }

      return byteArrayOutputStream.toByteArray();
   }

   public final GifDrawableResource decodeData(byte[] data, int width, int height, GifHeaderParser parser, GifDecoder decoder) {
      GifHeader header = parser.parseHeader();
      if (header.getNumFrames() > 0 && header.getStatus() == GifDecoder.STATUS_OK) {
         Bitmap firstFrame = this.decodeBitmap(decoder, header, data);
         if (firstFrame == null) {
            return null;
         } else {
            Transformation<Bitmap> transformation = UnitTransformation.get();
            // The unit transformation leaves frames unchanged, and width and height pass through
            // as the target size.
            GifDrawable gifDrawable = new GifDrawable(this.appContext, this.gifBitmapProvider, this.bitmapPool, transformation, width, height, header, data, firstFrame);
            return new GifDrawableResource(gifDrawable);
         }
      } else {
         return null;
      }
   }

   /**
    * setData must come before advance, which moves the decoder onto the first frame so that
    * getNextFrame returns it; the result can be null.
    */
   public final Bitmap decodeBitmap(GifDecoder decoder, GifHeader header, byte[] data) {
      decoder.setData(header, data);
      decoder.advance();
      return decoder.getNextFrame();
   }

   public static class GifHeaderParserPool {
      public final Queue<GifHeaderParser> pool = Util.createQueue(0);

      public synchronized GifHeaderParser obtain(byte[] data) {
         GifHeaderParser result = this.pool.poll();
         if (result == null) {
            result = new GifHeaderParser();
         }

         // setData points the parser, new or reused, at these bytes; release clears it again
         // before it re-enters the queue.
         return result.setData(data);
      }

      public synchronized void release(GifHeaderParser parser) {
         parser.clear();
         this.pool.offer(parser);
      }
   }

   public static class GifDecoderPool {
      public final Queue<GifDecoder> pool = Util.createQueue(0);

      /**
       * A reused decoder keeps the bitmap provider it was first built with. The argument only
       * matters when the queue is empty and a new decoder is created.
       */
      public synchronized GifDecoder obtain(GifDecoder.BitmapProvider bitmapProvider) {
         GifDecoder result = this.pool.poll();
         if (result == null) {
            result = new GifDecoder(bitmapProvider);
         }

         return result;
      }

      public synchronized void release(GifDecoder decoder) {
         decoder.clear();
         this.pool.offer(decoder);
      }
   }
}
