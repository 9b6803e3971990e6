package unnamed;

import java.io.IOException;

/**
 * Writes protobuf wire values through a fixed buffer, handing it to the sink whenever it fills.
 */
public final class CodedSink {
    public final OutputSink sink;
    private final byte[] buffer;
    public int position;

    public CodedSink(OutputSink sink, int bufferSize) {
        this.sink = sink;
        this.buffer = new byte[bufferSize];
    }

    /**
     * Seven bits a byte, low bits first; a negative int32 goes out sign-extended as ten bytes.
     */
    public void writeVarint(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
    }

    /**
     * The low count bytes of value, little-endian (fixed32 and fixed64).
     */
    public void writeFixed(long value, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            writeByte((int) (value >>> (8 * i)));
        }
    }

    /**
     * A length-delimited payload: its length, then the bytes.
     */
    public void writeBytes(byte[] bytes) throws IOException {
        writeVarint(bytes.length);
        for (byte b : bytes) {
            writeByte(b);
        }
    }

    private void writeByte(int b) throws IOException {
        if (position == buffer.length) {
            flush();
        }
        buffer[position++] = (byte) b;
    }

    public void flush() throws IOException {
        sink.write(buffer, 0, position);
        position = 0;
    }

    public static int varintSize(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            size++;
            value >>>= 7;
        }
        return size;
    }

    /**
     * The size of a length-delimited field with a one-byte tag and a payload of length bytes.
     */
    public static int fieldSize(int length) {
        return 1 + varintSize(length) + length;
    }
}
