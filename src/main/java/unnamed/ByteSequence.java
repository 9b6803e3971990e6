package unnamed;

import java.util.Arrays;

/**
 * An immutable run of bytes.
 */
public final class ByteSequence {
    final byte[] bytes;

    private ByteSequence(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Copies length bytes from offset, so later changes to source do not reach this sequence.
     */
    public static ByteSequence copyFrom(byte[] source, int offset, int length) {
        return new ByteSequence(Arrays.copyOfRange(source, offset, offset + length));
    }

    public int size() {
        return bytes.length;
    }

    /**
     * Copies the first length bytes into the start of target.
     */
    public void copyTo(int length, byte[] target) {
        System.arraycopy(bytes, 0, target, 0, length);
    }
}
