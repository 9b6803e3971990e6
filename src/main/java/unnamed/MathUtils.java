/*
 * Limits an int to a range.
 */
package unnamed;

public final class MathUtils {
    /**
     * value limited to min..max.
     */
    public static int clamp(int value, int min, int max) {
        // Examples: clamp(15, 0, 10) is 10, and clamp(-3, 0, 10) is 0.
        return value < min ? min : value > max ? max : value;
    }
}
