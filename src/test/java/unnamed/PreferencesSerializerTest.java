/*
 * Round-trips a PreferencesMap through TripNotifier.writeTo and readPreferences, whose layout
 * stores each entry as a length-prefixed message of key and value. write builds the bytes in
 * memory; read goes through a temporary file because readPreferences takes a FileInputStream.
 * Covers every supported value type, the exact bytes of one boolean entry, rejection of truncated
 * input and the effect of an unsupported value.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesSerializerTest {
    private static byte[] write(Object... pairs) throws IOException {
        PreferencesMap prefs = new PreferencesMap(false);
        for (int i = 0; i < pairs.length; i += 2) {
            // Keys sit at even positions with their values after them; an odd count throws
            // ArrayIndexOutOfBoundsException.
            prefs.set(new Key((String) pairs[i]), pairs[i + 1]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TripNotifier.writeTo(prefs, out::write);
        return out.toByteArray();
    }

    private static Map<Key, Object> read(byte[] bytes) throws IOException {
        File file = File.createTempFile("prefs", ".pb");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        file.deleteOnExit();
        try (FileInputStream in = new FileInputStream(file)) {
            return TripNotifier.readPreferences(in).asMap();
        }
    }

    @Test
    public void everyValueTypeRoundTrips() throws IOException {
        // Each entry is {1: key, 2: Value}; a set oneof field is written even when false.
        assertArrayEquals(new byte[]{10, 7, 10, 1, 'a', 18, 2, 8, 0}, write("a", false));
        Set<String> set = new LinkedHashSet<>(Arrays.asList("x", "y"));
        // 5000 is over 127, so the string's length prefix needs two varint bytes.
        String big = "s".repeat(5000);
        Map<Key, Object> back = read(write("b", true, "f", 1.5f, "d", -2.5, "i", -7, "l", 1L << 40,
                "s", big, "set", set, "bytes", new byte[]{1, 2}, "empty", new byte[0]));
        // Values come back in written order for the first seven positions; byte arrays are checked
        // apart because arrays compare by identity.
        assertEquals(Arrays.asList(true, 1.5f, -2.5, -7, 1L << 40, big, set),
                new ArrayList<>(back.values()).subList(0, 7));
        assertArrayEquals(new byte[]{1, 2}, (byte[]) back.get(new Key("bytes")));
        // An empty byte array decodes to the shared Bytes.EMPTY instance.
        assertSame(Bytes.EMPTY, back.get(new Key("empty")));
    }

    @Test
    public void badFilesFailAndUnsupportedTypesWriteNothing() throws IOException {
        // A truncated entry, and an entry without a value.
        for (byte[] bad : new byte[][]{{10, 5, 10}, {10, 3, 10, 1, 'a'}}) {
            // Both fail with WrappedIoException rather than yielding a partial map.
            assertThrows(WrappedIoException.class, () -> read(bad));
        }
        // One unsupported value empties the whole output, even though ints round-trip above.
        assertEquals(0, write("a", 1, "b", new Object()).length);
    }
}
