/*
 * Holds four pixel offsets and converts them to the platform Insets type.
 */
package unnamed;

/**
 * Left, top, right and bottom offsets in pixels.
 */
public final class Insets {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Insets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * The same offsets as the platform's Insets.
     */
    public android.graphics.Insets toPlatformInsets() {
        // android.graphics.Insets exists only from API 29, so this must not be reached on older
        // versions.
        return android.graphics.Insets.of(left, top, right, bottom);
    }
}
