/*
 * Receives chunks of encoded bytes.
 */
package unnamed;

import java.io.IOException;

/**
 * Where writeTo puts the encoded preferences, e.g. an OutputStream's write.
 */
public interface OutputSink {
    void write(byte[] bytes, int offset, int length) throws IOException;
}
