package unnamed;

/**
 * KEEP: nothing changes; REARM: grace extended because the car still moves; DISCARD: an armed
 * trip that never started is dropped.
 */
public enum Decision implements GraceOutcome {
    KEEP,
    REARM,
    DISCARD
}
