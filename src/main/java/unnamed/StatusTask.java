/*
 * An already-completed holder of the unused-app state: addListener runs the listener straight away
 * on the given executor, and the listener then reads result.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
 * The unused-app restriction state that UnusedAppRestrictions.status works out; listeners are run
 * on the executor they name.
 */
public final class StatusTask {
    public final String result;

    public StatusTask(String result) {
        this.result = result;
    }

    /**
     * The state is known when the task is made, so the listener is handed to executor at once.
     */
    public void addListener(Runnable listener, Executor executor) {
        executor.execute(listener);
    }
}
