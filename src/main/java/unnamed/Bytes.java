package unnamed;

public final class Bytes {
    /**
     * Shared by every empty byte value; an empty array cannot be changed.
     */
    public static final byte[] EMPTY = new byte[0];

    private Bytes() {
    }
}
