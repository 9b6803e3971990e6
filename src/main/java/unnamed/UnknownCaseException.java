package unnamed;

/**
 * A value case that the readPreferences switch has no branch for.
 */
public final class UnknownCaseException extends RuntimeException {
}
