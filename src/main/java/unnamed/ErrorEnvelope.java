/*
 * An unchecked exception that carries an error envelope's code and details; the message is read
 * through getMessage().
 */
package unnamed;

/**
 * An error answer decoded from an envelope: its code, message and details.
 */
public final class ErrorEnvelope extends RuntimeException {
    public final String code;
    public final Object details;

    public ErrorEnvelope(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
