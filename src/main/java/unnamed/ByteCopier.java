package unnamed;

/**
 * Copies the range [from, from + length) of a byte array into a new array.
 */
public interface ByteCopier {
    byte[] copyBytes(byte[] original, int from, int length);
}
