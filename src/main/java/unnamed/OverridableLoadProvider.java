/*
 * Wraps a parent LoadProvider and lets callers replace the cache decoder, source decoder, encoder,
 * source encoder or transcoder for one load. Each getter returns the local override when it is set
 * and otherwise falls back to the parent. The model loader always comes from the parent. clone
 * makes a shallow copy that shares the same parent and override objects, so the copy can take
 * different overrides without changing the original's fields.
 */
package unnamed;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.provider.LoadProvider;

import java.io.File;

public class OverridableLoadProvider<A, T, Z, R> implements LoadProvider<A, T, Z, R>, Cloneable {
    public final LoadProvider<A, T, Z, R> parent;
    public ResourceDecoder<File, Z> fileDecoder;
    public ResourceDecoder<T, Z> decoder;
    public ResourceEncoder<Z> encoder;
    public Encoder<T> sourceEncoder;
    public ResourceTranscoder<Z, R> transcoder;

    public OverridableLoadProvider(LoadProvider<A, T, Z, R> parent) {
        this.parent = parent;
    }

    @Override
    public ResourceDecoder<File, Z> getCacheDecoder() {
        return fileDecoder != null ? fileDecoder : parent.getCacheDecoder();
    }

    @Override
    public ModelLoader<A, T> getModelLoader() {
        return parent.getModelLoader();
    }

    @Override
    public ResourceEncoder<Z> getEncoder() {
        return encoder != null ? encoder : parent.getEncoder();
    }

    @Override
    public Encoder<T> getSourceEncoder() {
        return sourceEncoder != null ? sourceEncoder : parent.getSourceEncoder();
    }

    @Override
    public ResourceTranscoder<Z, R> getTranscoder() {
        return transcoder != null ? transcoder : parent.getTranscoder();
    }

    @Override
    public ResourceDecoder<T, Z> getSourceDecoder() {
        return decoder != null ? decoder : parent.getSourceDecoder();
    }

    @Override
    public OverridableLoadProvider<A, T, Z, R> clone() {
        OverridableLoadProvider<A, T, Z, R> result;
        try {
            result = (OverridableLoadProvider<A, T, Z, R>) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone is not expected to throw; the
            // checked exception is rethrown unchecked to keep it out of the signature.
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Passing null clears the override, so getSourceDecoder falls back to the parent again.
     */
    public void setDecoder(ResourceDecoder<T, Z> decoder) {
        this.decoder = decoder;
    }

    public void setSourceEncoder(Encoder<T> sourceEncoder) {
        this.sourceEncoder = sourceEncoder;
    }
}
