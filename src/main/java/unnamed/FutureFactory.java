package unnamed;

public interface FutureFactory<R> {
    /**
     * Returns a ResultFuture; what the two flags change depends on the implementation.
     */
    ResultFuture<R> createFuture(boolean additionalCacheKeys, boolean isMemoryCacheable);
}
