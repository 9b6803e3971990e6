/*
 * Small null-tolerant comparisons.
 */
package unnamed;

public final class Strings {
    /**
     * Null-safe equality.
     */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True for null, empty, or white space only.
     */
    public static boolean isBlank(String s) {
        // String.trim strips only chars up to U+0020, so text of Unicode spaces alone returns
        // false here, unlike StringTrimmer.
        return s == null || s.trim().isEmpty();
    }
}
