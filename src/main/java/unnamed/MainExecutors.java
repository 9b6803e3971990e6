/*
 * Returns the executor that runs work on a context's main thread.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

public final class MainExecutors {
    /**
     * The executor that runs on the main thread (API 28 and above; older versions use
     * HandlerExecutor).
     */
    public static Executor of(Context context) {
        // Context.getMainExecutor exists only from API 28, so callers must check the version
        // first.
        return context.getMainExecutor();
    }
}
