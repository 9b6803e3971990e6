/*
 * Keeps one value from a LazyInitializer, computed on the first get() while holding the object's
 * lock.
 */
package unnamed;

/**
 * A value computed once, on the first get(), by its initializer; later calls return the same
 * value. Safe to share between threads. (java.util.function.Supplier comes only with API 24, and
 * the app runs from API 23.)
 */
public final class Lazy {
    private final LazyInitializer initializer;
    private Object value;
    /** Volatile so that callers may read it without the lock. */
    public volatile LazyState state = LazyState.NOT_INITIALIZED;

    public Lazy(LazyInitializer initializer) {
        this.initializer = initializer;
    }

    /**
     * If the initializer throws, state stays NOT_INITIALIZED and the next get() runs it again; a
     * null result is kept like any other value.
     */
    public synchronized Object get() {
        if (state == LazyState.NOT_INITIALIZED) {
            value = initializer.get();
            state = LazyState.INITIALIZED;
        }
        return value;
    }
}
