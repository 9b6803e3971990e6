/*
 * Adapts an Android Handler to the Executor interface, so code written for Executor runs its work
 * on the handler's looper thread.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Runs each task on handler's thread. kind 0, the only one used, is the main-thread executor of
 * getPermissionStatus before API 28.
 */
public final class HandlerExecutor implements Executor {
    public final int kind;
    public final Handler handler;

    public HandlerExecutor(int kind, Handler handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void execute(Runnable task) {
        // Tasks run later, in the order they were posted, and never inline on the caller; a false
        // result from post is ignored.
        handler.post(task);
    }
}
