/*
 * Collects system window and stable insets into a platform WindowInsets.Builder, converting each
 * from the compat Insets type. build runs prepare, wraps the platform result as a
 * WindowInsetsCompat and clears its overridden insets.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsBuilderImpl extends WindowInsetsBuilderBase {
    public final WindowInsets.Builder builder;

    public WindowInsetsBuilderImpl() {
        builder = new WindowInsets.Builder();
    }

    @Override
    public void setSystemWindowInsets(Insets systemWindowInsets) {
        builder.setSystemWindowInsets(systemWindowInsets.toPlatformInsets());
    }

    @Override
    public void setStableInsets(Insets stableInsets) {
        builder.setStableInsets(stableInsets.toPlatformInsets());
    }

    @Override
    public WindowInsetsCompat build() {
        prepare();
        WindowInsetsCompat result = WindowInsetsCompat.toWindowInsetsCompat(builder.build(), null);
        result.impl.setOverriddenInsets(null);
        return result;
    }
}
