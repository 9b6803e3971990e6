/*
 * Pulls the exception out of a task outcome when that outcome is a failure.
 */
package unnamed;

public final class FailureUtils {
    /**
     * The exception held by a FailureResult, or null for any other outcome.
     */
    public static Throwable causeOf(Object outcome) {
        // Any other outcome, null included, gives null, because instanceof is false for null.
        return outcome instanceof FailureResult ? ((FailureResult) outcome).exception : null;
    }
}
