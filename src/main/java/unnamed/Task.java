/*
 * Single-method unit of work whose run may throw any checked exception.
 */
package unnamed;

/**
 * Work run on TripController's worker thread; its return value is the outcome.
 */
public interface Task {
    Object run() throws Exception;
}
