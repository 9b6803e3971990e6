/*
 * Protobuf message with one repeated string field. It is built empty through newBuilder, filled by
 * addAll and serialized by writeTo, and serializedSize must predict writeTo's byte count exactly.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The StringSet message: repeated string strings = 1.
 */
public final class StringSet extends ProtoMessage {
    private final List<String> strings;

    StringSet(List<String> strings) {
        this.strings = strings;
    }

    public static ProtoBuilder newBuilder() {
        return new ProtoBuilder(new StringSet(new ArrayList<>()));
    }

    /**
     * Appends in the set's iteration order, straight into the message's own list; copy later gives
     * a separate list.
     */
    public static void addAll(StringSet message, Set<String> values) {
        message.strings.addAll(values);
    }

    /**
     * A read-only view of the strings.
     */
    public StringList strings() {
        return new StringListView(new BaseStringList(strings));
    }

    @Override
    public int serializedSize(Object schema) {
        int size = 0;
        for (String s : strings) {
            size += CodedSink.fieldSize(s.getBytes(StandardCharsets.UTF_8).length);
        }
        return size;
    }

    @Override
    public void writeTo(CodedSink out) throws IOException {
        for (String s : strings) {
            // Key 10 is field 1 << 3 | wire type 2 (length-delimited); each string gets its own
            // key, in list order.
            out.writeVarint(1 << 3 | 2);
            out.writeBytes(s.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    protected ProtoMessage copy() {
        return new StringSet(new ArrayList<>(strings));
    }
}
