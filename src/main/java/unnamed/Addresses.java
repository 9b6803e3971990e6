package unnamed;

public final class Addresses {
    /**
     * Bluetooth addresses match case-insensitively; a null never matches.
     */
    public static boolean matches(String a, String b) {
        return a != null && b != null && a.equalsIgnoreCase(b);
    }
}
