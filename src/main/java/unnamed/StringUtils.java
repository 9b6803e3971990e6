/*
 * String helper that strips a repeated trailing character.
 */
package unnamed;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * The text without the given character at its end, however many times it repeats there.
     */
    public static String trimTrailingChar(String text, char c) {
        int end = text.length();
        // trimTrailingChar("a//", '/') gives "a", and text made only of c gives "".
        while (end > 0 && text.charAt(end - 1) == c) {
            end--;
        }
        return text.substring(0, end);
    }
}
