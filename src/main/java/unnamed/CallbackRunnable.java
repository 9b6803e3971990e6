package unnamed;

import android.os.Handler;

/**
 * Runs the task on the worker and hands its outcome, or a FailureResult, to the callback on the
 * main looper.
 */
public final class CallbackRunnable implements Runnable {
    public final Task task;
    public final Handler main;
    public final ResultCallback callback;

    public CallbackRunnable(Task task, Handler main, ResultCallback callback) {
        this.task = task;
        this.main = main;
        this.callback = callback;
    }

    @Override
    public void run() {
        Object outcome;
        try {
            outcome = task.run();
        } catch (Throwable e) {
            outcome = new FailureResult(e);
        }
        Object delivered = outcome;
        main.post(() -> callback.success(delivered));
    }
}
