/*
 * Parses decimal text into a boxed long.
 */
package unnamed;

public final class NumberParser {
    /**
     * A decimal long with an optional sign, or null when the text is not one.
     */
    public static Long parse(String text) {
        try {
            // Examples: "-42" gives -42 and "+7" gives 7, while "4.0", "", null and the
            // overflowing "9223372036854775808" give null.
            return Long.valueOf(Long.parseLong(text));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
