/*
 * Declares the two reporting calls of a profile installation; implementations decide where the
 * reports go.
 */
package unnamed;

/**
 * Reports diagnostics and results of a profile installation.
 */
public interface ProfileLogger {
    void logDiagnostics();

    /**
     * `code` is one of the result codes; `data` carries the cause for the failure codes.
     */
    void logResult(int code, Object data);
}
