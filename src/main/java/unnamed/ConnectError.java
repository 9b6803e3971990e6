package unnamed;

/**
 * A refusal that the channel answers as an error with this code and message.
 */
public final class ConnectError extends ConnectOutcome {
    public final String code;
    public final String message;

    public ConnectError(String code, String message) {
        super(code);
        this.code = code;
        this.message = message;
    }
}
