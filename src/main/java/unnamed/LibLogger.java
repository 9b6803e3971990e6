/*
 * Receives formatted trace messages, one call for each path looked up.
 */
package unnamed;

/**
 * Receives the trace lines of TripNotifier.findNativeLib, one per entry path it looks for.
 */
public interface LibLogger {
    void trace(String format, Object... args);
}
