/*
 * Extends IOException so that parse failures travel through the same throws IOException paths as
 * read errors.
 */
package unnamed;

import java.io.IOException;

/**
 * Bytes that are not a well-formed protobuf message.
 */
public final class ProtoParseException extends IOException {
    public ProtoParseException(String message) {
        super(message);
    }
}
