/*
 * Renders a byte array as text, one formatted piece per byte, with the separator between pieces.
 */
package unnamed;

public final class Hex {
    /**
     * The bytes formatted one by one and joined with separator. The int is the generated
     * default-argument mask and carries nothing.
     */
    public static String toHex(byte[] bytes, String separator, ByteFormatter formatter, int mask) {
        // The capacity assumes two characters per byte plus a separator; it only sizes the builder
        // in advance.
        StringBuilder sb = new StringBuilder(bytes.length * (2 + separator.length()));
        for (int i = 0; i < bytes.length; i++) {
            // The separator goes only between items, so an empty array gives "" and a single byte
            // gives no separator.
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(formatter.format(bytes[i]));
        }
        return sb.toString();
    }
}
