package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Wraps the platform's WindowInsets; `a` holds them together with any overridden insets.
 */
public final class WindowInsetsCompat {
    public final Impl a;

    private WindowInsetsCompat(WindowInsets insets) {
        this.a = new Impl(insets);
    }

    /**
     * `view` is the view the insets were dispatched to; null (as the builder passes) for insets
     * that belong to no view.
     */
    public static WindowInsetsCompat a(WindowInsets insets, View view) {
        return new WindowInsetsCompat(insets);
    }

    /**
     * The platform insets, and the insets that replace them when set (null means none).
     */
    public static final class Impl {
        public final WindowInsets insets;
        public Insets[] overriddenInsets;

        public Impl(WindowInsets insets) {
            this.insets = insets;
        }

        public void setOverriddenInsets(Insets[] insets) {
            this.overriddenInsets = insets;
        }
    }
}
