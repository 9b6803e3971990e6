/*
 * UTF-8 conversion between String and ByteBuffer for the text channel.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Strings as UTF-8 bytes, the text form that the JSON codec sends.
 */
public final class TextCodec {
    private TextCodec() {
    }

    public static ByteBuffer encode(String text) {
        return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the remaining bytes of buffer; null stays null.
     */
    public static String decode(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        // Consumes the buffer, leaving its position at its limit; malformed bytes become
        // replacement characters.
        return StandardCharsets.UTF_8.decode(buffer).toString();
    }
}
