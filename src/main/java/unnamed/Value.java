/*
 * Holds one preference value as a tagged union and writes it in protocol buffer wire format. Each
 * static setter replaces both the case and the boxed value, so only one field is ever set. The
 * getters cast the boxed value without checking the case. serializedSize must count exactly the
 * bytes writeTo emits, because length prefixes are taken from it, as writeTo does for a nested
 * StringSet.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One preference value: a oneof of bool, float, int32, int64, string, StringSet, double and
 * bytes, numbered as ValueCase gives. A set field is written even when it holds its default.
 */
public final class Value extends ProtoMessage {
    /**
     * VALUE_NOT_SET with a null value until a setter runs; getValueCase then reports 0, and size
     * and write both produce nothing.
     */
    private ValueCase valueCase = ValueCase.VALUE_NOT_SET;
    private Object value;

    public static ProtoBuilder newBuilder() {
        return new ProtoBuilder(new Value());
    }

    /**
     * Case and value change together, so the pair can't disagree; a later setter replaces an
     * earlier one.
     */
    private void set(ValueCase valueCase, Object value) {
        this.valueCase = valueCase;
        this.value = value;
    }

    public static void setBoolean(Value message, boolean value) {
        message.set(ValueCase.BOOLEAN, value);
    }

    public static void setFloat(Value message, float value) {
        message.set(ValueCase.FLOAT, value);
    }

    public static void setDouble(Value message, double value) {
        message.set(ValueCase.DOUBLE, value);
    }

    public static void setInt(Value message, int value) {
        message.set(ValueCase.INTEGER, value);
    }

    public static void setLong(Value message, long value) {
        message.set(ValueCase.LONG, value);
    }

    public static void setString(Value message, String value) {
        message.set(ValueCase.STRING, value);
    }

    public static void setStringSet(Value message, StringSet value) {
        message.set(ValueCase.STRING_SET, value);
    }

    public static void setBytes(Value message, ByteSequence value) {
        message.set(ValueCase.BYTES, value);
    }

    /**
     * The field number of the set field, 0 when none is set.
     */
    public int getValueCase() {
        return valueCase.number;
    }

    public boolean getBoolean() {
        // Unboxes without checking valueCase: on an unset value this throws NullPointerException,
        // and on another case ClassCastException; the other getters behave the same way.
        return (Boolean) value;
    }

    public float getFloat() {
        return (Float) value;
    }

    public double getDouble() {
        return (Double) value;
    }

    public int getInt() {
        return (Integer) value;
    }

    public long getLong() {
        return (Long) value;
    }

    public String getString() {
        return (String) value;
    }

    public StringSet getStringSet() {
        return (StringSet) value;
    }

    public ByteSequence getBytes() {
        return (ByteSequence) value;
    }

    @Override
    public int serializedSize(Object schema) {
        // Every tag fits in one byte because field numbers stop at 8: (8 << 3) | 2 = 66, below
        // 128. So a boolean is 1 tag byte + 1 value byte = 2, a float 1 + 4 = 5 and a double 1 + 8
        // = 9.
        switch (valueCase) {
            case BOOLEAN:
                return 2;
            case FLOAT:
                return 5;
            case DOUBLE:
                return 9;
            case INTEGER:
                return 1 + CodedSink.varintSize((Integer) value);
            case LONG:
                return 1 + CodedSink.varintSize((Long) value);
            case STRING:
                // The payload is measured in UTF-8 bytes, not chars, so a non-ASCII string is
                // counted as writeTo sends it.
                return CodedSink.fieldSize(((String) value).getBytes(StandardCharsets.UTF_8).length);
            case STRING_SET:
                return CodedSink.fieldSize(((StringSet) value).serializedSize(null));
            case BYTES:
                return CodedSink.fieldSize(((ByteSequence) value).size());
            default:
                return 0;
        }
    }

    @Override
    public void writeTo(CodedSink out) throws IOException {
        // The tag is the field number and the wire type: 0 varint, 1 fixed64, 2 length-delimited,
        // 5 fixed32.
        int field = valueCase.number << 3;
        switch (valueCase) {
            case BOOLEAN:
                out.writeVarint(field);
                out.writeVarint((Boolean) value ? 1 : 0);
                break;
            case FLOAT:
                out.writeVarint(field | 5);
                // Raw bits keep the exact bit pattern, NaN payloads included, rather than a
                // canonical NaN.
                out.writeFixed(Float.floatToRawIntBits((Float) value), 4);
                break;
            case DOUBLE:
                out.writeVarint(field | 1);
                out.writeFixed(Double.doubleToRawLongBits((Double) value), 8);
                break;
            case INTEGER:
                out.writeVarint(field);
                out.writeVarint((Integer) value);
                break;
            case LONG:
                out.writeVarint(field);
                out.writeVarint((Long) value);
                break;
            case STRING:
                out.writeVarint(field | 2);
                out.writeBytes(((String) value).getBytes(StandardCharsets.UTF_8));
                break;
            case STRING_SET:
                out.writeVarint(field | 2);
                // A nested message needs its length before its bytes, taken from its own
                // serializedSize.
                out.writeVarint(((StringSet) value).serializedSize(null));
                ((StringSet) value).writeTo(out);
                break;
            case BYTES:
                out.writeVarint(field | 2);
                out.writeBytes(((ByteSequence) value).bytes);
                break;
            default:
                break;
        }
    }

    @Override
    protected ProtoMessage copy() {
        // The copy points at the same value object, so a StringSet or ByteSequence is shared with
        // the original, not duplicated.
        Value copy = new Value();
        copy.set(valueCase, value);
        return copy;
    }
}
