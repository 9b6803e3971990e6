/*
 * Byte-stream helper that reads a whole InputStream into memory.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Streams {
    private Streams() {
    }

    /**
     * Every byte left in the stream, which stays open. InputStream.readAllBytes comes only with
     * API 33, and the app runs from API 23.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        // Copies in 4 KiB chunks until read reports the end of the stream; the caller still owns
        // in and must close it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
