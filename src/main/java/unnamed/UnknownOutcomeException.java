/*
 * An IllegalStateException whose message is always "unknown trip outcome".
 */
package unnamed;

/**
 * Thrown by evaluateTrip for an outcome it has no branch for.
 */
public final class UnknownOutcomeException extends IllegalStateException {
    public UnknownOutcomeException() {
        super("unknown trip outcome");
    }
}
