/*
 * Whitespace trimming by Unicode rules.
 */
package unnamed;

public final class StringTrimmer {
    /**
     * The text without leading and trailing whitespace (Character.isWhitespace, so Unicode spaces
     * count too).
     */
    public static CharSequence trim(String text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }
}
