/*
 * Tracks whether a Lazy has run its initializer yet.
 */
package unnamed;

/**
 * Whether a Lazy has computed its value yet.
 */
public enum LazyState {
    NOT_INITIALIZED,
    INITIALIZED
}
