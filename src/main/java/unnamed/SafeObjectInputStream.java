/*
 * Adds nothing to ObjectInputStream; its constructor reads the stream header, so the input must
 * start with one.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * The ObjectInputStream that ProfileHelper.decodeList reads a serialized list back through.
 */
public class SafeObjectInputStream extends ObjectInputStream {
    public SafeObjectInputStream(InputStream in) throws IOException {
        super(in);
    }
}
