package unnamed;

/**
 * A call's arguments are missing or malformed; onMethodCall answers it with "bad_args".
 */
public final class BadArgumentException extends Exception {
    public BadArgumentException(String message) {
        super(message);
    }
}
