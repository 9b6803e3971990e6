/*
 * Implemented by callbacks such as ReplyCallback, which forward or convert the answer to another
 * callback.
 */
package unnamed;

/**
 * Receives the one answer to a method call: a value, an error, or not-implemented.
 */
public interface ResultCallback {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
