/*
 * Encodes and decodes method calls and their replies between the UI side and this code. Encoding
 * goes through Out, a byte stream that writes each value recursively and then copies the result
 * into a direct buffer. Decoding reads values back with readValue from a little-endian duplicate,
 * so the caller's buffer position is never moved. Method calls are two values, the name and the
 * arguments, and envelopes add a leading flag byte. Both decoders reject bytes left over after the
 * expected values.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The standard binary method codec that the UI side speaks: each value is a type byte and its
 * payload, little-endian, with sizes in one byte below 254, else 254 + two bytes or 255 + four.
 * Doubles are aligned to 8 bytes. Envelopes start with 0 (success, then the value) or 1 (error,
 * then code, message and details).
 */
public final class StandardMethodCodec implements CallCodec {
    /**
     * Holds no state, so one shared instance serves all calls.
     */
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    /**
     * These are the type bytes the encoder writes; any other type byte fails on decoding.
     */
    private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 6, STRING = 7,
            BYTES = 8, LIST = 12, MAP = 13;

    @Override
    public ByteBuffer encodeMethodCall(MethodCallData call) {
        Out out = new Out();
        out.value(call.method);
        out.value(call.arguments);
        return out.buffer();
    }

    @Override
    public MethodCallData decodeMethodCall(ByteBuffer message) {
        ByteBuffer in = message.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        Object method = readValue(in);
        Object arguments = readValue(in);
        // The name must decode as a string, and the two values must use up the whole buffer.
        if (!(method instanceof String) || in.hasRemaining()) {
            throw new IllegalArgumentException("Method call corrupted");
        }
        return new MethodCallData(method, arguments, 0, false);
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        Out out = new Out();
        out.write(0);
        out.value(result);
        return out.buffer();
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        Out out = new Out();
        out.write(1);
        out.value(code);
        out.value(message);
        out.value(details);
        return out.buffer();
    }

    @Override
    public ByteBuffer encodeErrorMessage(String code, String message) {
        return encodeErrorEnvelope(code, message, null);
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        ByteBuffer in = envelope.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        // A flag other than 0 or 1, a malformed error, or bytes left over all fall through to the
        // corrupted exception.
        byte flag = in.get();
        if (flag == 0) {
            Object result = readValue(in);
            if (!in.hasRemaining()) {
                return result;
            }
        } else if (flag == 1) {
            Object code = readValue(in);
            Object message = readValue(in);
            Object details = readValue(in);
            if (code instanceof String && (message == null || message instanceof String) && !in.hasRemaining()) {
                // An error reply comes out as a thrown ErrorEnvelope, so callers must catch it
                // rather than test the return value.
                throw new ErrorEnvelope((String) code, (String) message, details);
            }
        }
        throw new IllegalArgumentException("Envelope corrupted");
    }

    private static int readSize(ByteBuffer in) {
        int b = in.get() & 0xff;
        if (b < 254) {
            return b;
        }
        // With little-endian order, getChar reads the two size bytes as an unsigned 16-bit number,
        // so 254 0x2C 0x01 gives 300.
        return b == 254 ? in.getChar() : in.getInt();
    }

    private static Object readValue(ByteBuffer in) {
        byte type = in.get();
        switch (type) {
            case NULL:
                return null;
            case TRUE:
                return Boolean.TRUE;
            case FALSE:
                return Boolean.FALSE;
            case INT:
                return in.getInt();
            case LONG:
                return in.getLong();
            case DOUBLE:
                // Rounds the position up to a multiple of 8 to skip the encoder's padding:
                // position 5 becomes 8, and position 8 stays.
                in.position((in.position() + 7) & ~7);
                return in.getDouble();
            case STRING:
            case BYTES: {
                // STRING and BYTES share one layout, a size followed by that many bytes; only
                // STRING decodes the bytes as UTF-8.
                byte[] bytes = new byte[readSize(in)];
                in.get(bytes);
                return type == STRING ? new String(bytes, StandardCharsets.UTF_8) : bytes;
            }
            case LIST: {
                int size = readSize(in);
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(in));
                }
                return list;
            }
            case MAP: {
                int size = readSize(in);
                // Decoded maps are HashMaps, so the sender's entry order is not kept.
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    map.put(readValue(in), readValue(in));
                }
                return map;
            }
            default:
                throw new IllegalArgumentException("Message corrupted");
        }
    }

    /**
     * The growing output of one encode call.
     */
    private static final class Out extends ByteArrayOutputStream {
        ByteBuffer buffer() {
            // A direct buffer with exactly the written bytes; flip sets position 0 and limit count
            // for the reader.
            ByteBuffer buffer = ByteBuffer.allocateDirect(count);
            buffer.put(buf, 0, count);
            buffer.flip();
            return buffer;
        }

        void number(long v, int bytes) {
            for (int i = 0; i < bytes; i++) {
                // Little-endian, lowest byte first; write keeps only the low 8 bits of each
                // shifted value.
                write((int) (v >>> (8 * i)));
            }
        }

        void size(int size) {
            // Matches readSize: 300 is written as 254 then 0x2C 0x01, and sizes up to 65535 take
            // two bytes.
            if (size < 254) {
                write(size);
            } else if (size <= 0xffff) {
                write(254);
                number(size, 2);
            } else {
                write(255);
                number(size, 4);
            }
        }

        void value(Object v) {
            if (v == null) {
                write(NULL);
            } else if (v instanceof Boolean) {
                write((Boolean) v ? TRUE : FALSE);
            } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
                write(INT);
                // Short and Byte widen to INT, so they decode as Integer.
                number(((Number) v).intValue(), 4);
            } else if (v instanceof Long) {
                write(LONG);
                number((Long) v, 8);
            } else if (v instanceof Double || v instanceof Float) {
                write(DOUBLE);
                // Pads with zeros to the next multiple of 8, counted from the start of this
                // output; for a success envelope holding one double, the flag and type bytes are
                // followed by six zeros, so the value starts at 8.
                while (count % 8 != 0) {
                    write(0);
                }
                number(Double.doubleToLongBits(((Number) v).doubleValue()), 8);
            } else if (v instanceof String || v instanceof byte[]) {
                // The size counts UTF-8 bytes, not characters.
                byte[] bytes = v instanceof String ? ((String) v).getBytes(StandardCharsets.UTF_8) : (byte[]) v;
                write(v instanceof String ? STRING : BYTES);
                size(bytes.length);
                write(bytes, 0, bytes.length);
            } else if (v instanceof List) {
                write(LIST);
                size(((List) v).size());
                for (Object item : (List) v) {
                    value(item);
                }
            } else if (v instanceof Map) {
                write(MAP);
                size(((Map) v).size());
                for (Object e : ((Map) v).entrySet()) {
                    value(((Map.Entry) e).getKey());
                    value(((Map.Entry) e).getValue());
                }
            } else {
                // Any other type, such as Character or an array other than byte[], is refused.
                throw new IllegalArgumentException("Unsupported value: " + v);
            }
        }
    }
}
