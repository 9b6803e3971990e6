/*
 * Starts a foreground service; startForegroundService needs API 26, so callers must not reach this
 * earlier.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public final class ServiceStarter {
    /**
     * Starts a service that promises to call startForeground soon (API 26 and later).
     */
    public static void startForeground(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
