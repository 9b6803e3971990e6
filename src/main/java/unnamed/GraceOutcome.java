package unnamed;

/**
 * What evaluateTrip decides for the current trip on one tick: a Decision or a FinishOutcome.
 */
public interface GraceOutcome {
}
