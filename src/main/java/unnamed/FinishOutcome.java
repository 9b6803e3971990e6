/*
 * Carries the decision to end the current trip at a given wall-clock time.
 */
package unnamed;

/**
 * The trip ends, at endAtMs (wall-clock ms).
 */
public final class FinishOutcome implements GraceOutcome {
    public final long endAtMs;

    public FinishOutcome(long endAtMs) {
        this.endAtMs = endAtMs;
    }
}
