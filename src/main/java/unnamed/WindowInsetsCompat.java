/*
 * Wraps a platform WindowInsets in an Impl that can also carry replacement insets. The only
 * constructor is private, so instances come from toWindowInsetsCompat, which wraps the given
 * insets as they are. overriddenInsets stays null until setOverriddenInsets stores the array it is
 * given.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Wraps the platform's WindowInsets; `impl` holds them together with any overridden insets.
 */
public final class WindowInsetsCompat {
    public final Impl impl;

    private WindowInsetsCompat(WindowInsets insets) {
        this.impl = new Impl(insets);
    }

    /**
     * `view` is the view the insets were dispatched to; null (as the builder passes) for insets
     * that belong to no view.
     */
    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets, View view) {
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
