package unnamed;

import java.io.IOException;

/**
 * An IOException that carries a message and a cause and adds nothing else.
 */
public final class WrappedIoException extends IOException {
    public WrappedIoException(String message, Throwable cause) {
        super(message, cause);
    }
}
