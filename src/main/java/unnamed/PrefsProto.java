/*
 * Reads and writes the preferences message in the protobuf wire format by hand. newBuilder wraps
 * an empty instance in a ProtoBuilder. serializedSize and writeTo walk the entries in insertion
 * order and must agree byte for byte, because the sizes become length prefixes. parseFrom reads
 * the whole stream into memory and walks it with Reader, which keeps a position and a limit for
 * each nested message, so a length that overruns its parent fails the parse.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The preferences file message: map<string, Value> preferences = 1. Each map entry is written as
 * a nested message with the key in field 1 and the value in field 2.
 */
public final class PrefsProto extends ProtoMessage {
    private final Map<String, Value> entries;

    private PrefsProto(Map<String, Value> entries) {
        this.entries = entries;
    }

    public static ProtoBuilder newBuilder() {
        return new ProtoBuilder(new PrefsProto(new LinkedHashMap<>()));
    }

    public static Map<String, Value> mutableEntries(PrefsProto message) {
        // Returns the live map, so changes go straight into the message and also reach any
        // instance a builder has already handed out unless copyOnWrite ran first.
        return message.entries;
    }

    public Map<String, Value> entries() {
        return Collections.unmodifiableMap(entries);
    }

    private static int entrySize(String key, Value value) {
        // The payload of one entry is the key field plus the value field, each counted by
        // CodedSink.fieldSize; writeTo's second varint writes this same number as the entry's
        // length.
        return CodedSink.fieldSize(key.getBytes(StandardCharsets.UTF_8).length)
                + CodedSink.fieldSize(value.serializedSize(null));
    }

    @Override
    public int serializedSize(Object schema) {
        int size = 0;
        for (Map.Entry<String, Value> entry : entries.entrySet()) {
            // Each entry is itself a length-delimited field of the outer message, so its payload
            // size is wrapped once more.
            size += CodedSink.fieldSize(entrySize(entry.getKey(), entry.getValue()));
        }
        return size;
    }

    @Override
    public void writeTo(CodedSink out) throws IOException {
        for (Map.Entry<String, Value> entry : entries.entrySet()) {
            // Tag 10 is field 1 with wire type 2 (length-delimited), which is the map entry.
            out.writeVarint(1 << 3 | 2);
            out.writeVarint(entrySize(entry.getKey(), entry.getValue()));
            // Inside the entry, tag 10 marks the key and, below, tag 18 marks the value, whose
            // length is written ahead of its bytes.
            out.writeVarint(1 << 3 | 2);
            out.writeBytes(entry.getKey().getBytes(StandardCharsets.UTF_8));
            out.writeVarint(2 << 3 | 2);
            out.writeVarint(entry.getValue().serializedSize(null));
            entry.getValue().writeTo(out);
        }
    }

    @Override
    protected ProtoMessage copy() {
        // The copy has its own map, but the Value objects in it are shared with this message.
        return new PrefsProto(new LinkedHashMap<>(entries));
    }

    /**
     * Reads the whole stream as one message. Unknown fields are skipped; an entry without a value
     * gets an empty Value, whose case is not set.
     */
    public static PrefsProto parseFrom(InputStream input) throws IOException {
        // The stream is read whole before parsing; a length that runs past the end fails with
        // ProtoParseException.
        Reader in = new Reader(Streams.readAll(input));
        PrefsProto message = new PrefsProto(new LinkedHashMap<>());
        while (in.more()) {
            int tag = in.tag();
            // Fields of the outer message other than field 1 are stepped over according to their
            // wire type.
            if (tag != (1 << 3 | 2)) {
                in.skip(tag);
                continue;
            }
            Reader entry = in.nested();
            // These defaults stay when an entry lacks its key or value field.
            String key = "";
            Value value = new Value();
            while (entry.more()) {
                int entryTag = entry.tag();
                if (entryTag == (1 << 3 | 2)) {
                    // A key or value field repeated inside one entry keeps the last one read.
                    key = entry.string();
                } else if (entryTag == (2 << 3 | 2)) {
                    value = parseValue(entry.nested());
                } else {
                    entry.skip(entryTag);
                }
            }
            // Two entries with the same key leave a single map entry that holds the later value at
            // the position of the first.
            message.entries.put(key, value);
        }
        return message;
    }

    private static Value parseValue(Reader in) throws IOException {
        Value value = new Value();
        while (in.more()) {
            int tag = in.tag();
            // Tags by ValueCase number and wire type, as Value.writeTo writes them.
            switch (tag) {
                case 1 << 3:
                    // Any nonzero varint reads as true.
                    Value.setBoolean(value, in.varint() != 0);
                    break;
                case 2 << 3 | 5:
                    Value.setFloat(value, Float.intBitsToFloat((int) in.fixed(4)));
                    break;
                case 3 << 3:
                    // The cast keeps the low 32 bits, which also brings back a negative int
                    // written as a ten-byte varint.
                    Value.setInt(value, (int) in.varint());
                    break;
                case 4 << 3:
                    Value.setLong(value, in.varint());
                    break;
                case 5 << 3 | 2:
                    Value.setString(value, in.string());
                    break;
                case 6 << 3 | 2: {
                    Reader set = in.nested();
                    List<String> strings = new ArrayList<>();
                    // The string set is a nested message of repeated field-1 strings, kept in
                    // their order and with duplicates.
                    while (set.more()) {
                        int setTag = set.tag();
                        if (setTag == (1 << 3 | 2)) {
                            strings.add(set.string());
                        } else {
                            set.skip(setTag);
                        }
                    }
                    Value.setStringSet(value, new StringSet(strings));
                    break;
                }
                case 7 << 3 | 1:
                    Value.setDouble(value, Double.longBitsToDouble(in.fixed(8)));
                    break;
                case 8 << 3 | 2: {
                    byte[] bytes = in.bytes();
                    Value.setBytes(value, ByteSequence.copyFrom(bytes, 0, bytes.length));
                    break;
                }
                default:
                    // Unknown fields, and known field numbers that arrive with a different wire
                    // type, are skipped.
                    in.skip(tag);
            }
        }
        return value;
    }

    /**
     * Reads wire values from buf between pos and limit; running past limit fails the parse.
     */
    private static final class Reader {
        private final byte[] buf;
        private int pos;
        /**
         * An exclusive end: reading may go up to, but not past, this index.
         */
        private final int limit;

        Reader(byte[] buf) {
            this(buf, 0, buf.length);
        }

        private Reader(byte[] buf, int pos, int limit) {
            this.buf = buf;
            this.pos = pos;
            this.limit = limit;
        }

        boolean more() {
            return pos < limit;
        }

        /**
         * Steps over count bytes and returns where they start.
         */
        private int take(long count) throws ProtoParseException {
            // count is a long, so a huge or negative length from a varint is rejected before any
            // int cast, and comparing with limit - pos avoids the overflow that pos + count could
            // hit.
            if (count < 0 || count > limit - pos) {
                throw new ProtoParseException("The input ended in the middle of a field.");
            }
            int start = pos;
            pos += (int) count;
            return start;
        }

        int tag() throws ProtoParseException {
            int tag = (int) varint();
            // Field number zero is invalid in the wire format, so any tag below 8 fails.
            if (tag >>> 3 == 0) {
                throw new ProtoParseException("Invalid tag (zero).");
            }
            return tag;
        }

        long varint() throws ProtoParseException {
            long value = 0;
            // At most ten bytes (shifts 0 to 63), each giving 7 bits, lowest group first; for 0x96
            // 0x01, 0x16 plus 1 shifted by 7 gives 150.
            for (int shift = 0; shift < 64; shift += 7) {
                byte b = buf[take(1)];
                value |= (long) (b & 0x7F) << shift;
                // A nonnegative byte has its high bit clear, which marks the last byte of the
                // varint.
                if (b >= 0) {
                    return value;
                }
            }
            throw new ProtoParseException("Malformed varint.");
        }

        long fixed(int count) throws ProtoParseException {
            int start = take(count);
            long value = 0;
            // Little-endian: the loop starts at the last byte, so the first byte ends up lowest.
            for (int i = count - 1; i >= 0; i--) {
                value = value << 8 | (buf[start + i] & 0xFF);
            }
            return value;
        }

        /**
         * A reader over the next length-delimited payload.
         */
        Reader nested() throws ProtoParseException {
            long length = varint();
            int start = take(length);
            // The child shares buf but is bounded by the payload, and this reader's pos already
            // sits after it.
            return new Reader(buf, start, start + (int) length);
        }

        byte[] bytes() throws ProtoParseException {
            Reader payload = nested();
            // nested has already moved pos past the payload, so the copy uses the child's bounds.
            return Arrays.copyOfRange(buf, payload.pos, payload.limit);
        }

        String string() throws ProtoParseException {
            return new String(bytes(), StandardCharsets.UTF_8);
        }

        void skip(int tag) throws ProtoParseException {
            // Wire types 3 and 4 (groups), 6 and 7 are not handled and fail here.
            switch (tag & 7) {
                case 0:
                    varint();
                    break;
                case 1:
                    take(8);
                    break;
                case 2:
                    nested();
                    break;
                case 5:
                    take(4);
                    break;
                default:
                    throw new ProtoParseException("Invalid wire type " + (tag & 7) + ".");
            }
        }
    }
}
