/*
 * Wraps the Throwable of a failed task so it can be passed around as an ordinary outcome value.
 */
package unnamed;

/**
 * The outcome of a task that threw.
 */
public final class FailureResult {
    public final Throwable exception;

    public FailureResult(Throwable exception) {
        this.exception = exception;
    }
}
