package unnamed;

import java.util.function.Supplier;

/**
 * A value computed once, on the first get(), by its initializer; later calls return the same
 * value. Safe to share between threads.
 */
public final class Lazy {
    private final Supplier<?> initializer;
    private Object value;
    /** Volatile so that callers may read it without the lock. */
    public volatile LazyState state = LazyState.NOT_INITIALIZED;

    public Lazy(Supplier<?> initializer) {
        this.initializer = initializer;
    }

    public synchronized Object get() {
        if (state == LazyState.NOT_INITIALIZED) {
            value = initializer.get();
            state = LazyState.INITIALIZED;
        }
        return value;
    }
}
