package unnamed;

import java.util.Locale;

/**
 * Formats one byte as lower-case hex, padded to width digits.
 */
public final class ByteFormatter {
    public final int width;

    public ByteFormatter(int width) {
        this.width = width;
    }

    public String format(byte b) {
        return String.format(Locale.ROOT, "%0" + width + "x", b & 0xff);
    }
}
