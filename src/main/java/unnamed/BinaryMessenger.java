package unnamed;

import java.nio.ByteBuffer;

/**
 * Carries encoded messages between this side and the UI, one handler per channel name.
 */
public interface BinaryMessenger {
    /**
     * Sends a message to the UI side; callback, when not null, receives the encoded reply
     * through success (null for no reply).
     */
    void send(String channel, ByteBuffer message, ReplyCallback callback);

    /**
     * Registers the handler for messages arriving on channel; null removes it.
     */
    void setMessageHandler(String channel, MessageHandler handler);
}
