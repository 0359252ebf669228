package unnamed;

import com.bumptech.glide.load.engine.Resource;

import java.util.Objects;

/**
 * A {@link Resource} wrapping an arbitrary {@link Object}.
 *
 * @param <T> The type of the wrapped {@link Object}.
 */
public class SimpleResource<T> implements Resource<T> {
    public final T data;

    /**
     * Null is rejected up front, so get() never returns null.
     */
    public SimpleResource(T data) {
        Objects.requireNonNull(data, "Data must not be null");
        this.data = data;
    }

    @Override
    public final T get() {
        return data;
    }

    @Override
    public final int getSize() {
        // Always 1, whatever the wrapped object's real size.
        return 1;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
