/*
 * Holds two values of any type.
 */
package unnamed;

/**
 * A pair: a map entry for MapBuilder, a notification's title and text, or a permission request
 * with the result that answers it.
 */
public final class Pair {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
