/*
 * Unlike Strings.isBlank, text of whitespace alone counts as not empty here.
 */
package unnamed;

/**
 * String checks that need no Android classes.
 */
public final class TextUtil {
    private TextUtil() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
