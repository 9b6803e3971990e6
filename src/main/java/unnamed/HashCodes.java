/*
 * Supplies one step of a hash code that is built up field by field.
 */
package unnamed;

/**
 * Steps of a hash code built field by field.
 */
public final class HashCodes {
    private HashCodes() {
    }

    /** Adds value's hash to hash and multiplies the sum by multiplier. */
    public static int combine(Object value, int hash, int multiplier) {
        // value must be non-null. Example: combine(v, 1, 31) is (1 + v.hashCode()) * 31, and int
        // overflow wraps without error.
        return (hash + value.hashCode()) * multiplier;
    }
}
