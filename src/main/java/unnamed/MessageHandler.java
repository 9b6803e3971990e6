/*
 * Receives one raw message together with the callback for its reply.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface MessageHandler {
    /**
     * reply.success takes the encoded answer, or null when the call is not implemented.
     */
    void onMessage(ByteBuffer message, ReplyCallback reply);
}
