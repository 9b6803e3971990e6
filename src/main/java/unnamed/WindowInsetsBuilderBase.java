/*
 * Defines the steps of an insets builder: subclasses take system-window and stable insets through
 * the setters, prepare runs before building, and build returns the finished WindowInsetsCompat.
 */
package unnamed;

/**
 * Builds a WindowInsetsCompat from the insets set on it.
 */
public abstract class WindowInsetsBuilderBase {
    /**
     * Runs before the platform builder builds. Every inset is passed to the platform builder as
     * soon as it is set, so nothing is left to apply here.
     */
    public void prepare() {
    }

    public abstract void setSystemWindowInsets(Insets systemWindowInsets);

    public abstract void setStableInsets(Insets stableInsets);

    public abstract WindowInsetsCompat build();
}
