/*
 * Stand-in for the Flutter engine and its Dart UI, which host this code in the real app and are
 * not rebuilt here. It keeps the handlers that channels register, sends method calls encoded with
 * StandardMethodCodec as the engine would, decodes the replies, and collects the events that this
 * side sends (the status event channel's).
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlutterEngineStandIn implements BinaryMessenger {
    public final Map<String, MessageHandler> handlers = new HashMap<>();
    public final List<Object> events = new ArrayList<>();

    @Override
    public void send(String channel, ByteBuffer message, ReplyCallback callback) {
        // Unlike the engine, nothing reaches a Dart side: the message is only decoded into events,
        // and every callback gets null.
        if (message != null) {
            events.add(StandardMethodCodec.INSTANCE.decodeEnvelope(message));
        }
        if (callback != null) {
            callback.success(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Sends a call as the UI would. The reply may come later, on the main thread.
     */
    public Reply invoke(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.success(null);
        } else {
            handler.onMessage(StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCallData(method, arguments, 0, false)),
                    new ReplyCallback(null, reply, -1));
        }
        return reply;
    }

    /**
     * The decoded reply to one call: a value, an error's code and message, or not-implemented.
     */
    public static final class Reply implements ResultCallback {
        public volatile boolean done;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;

        @Override
        public void success(Object encoded) {
            if (encoded == null) {
                notImplemented = true;
            } else {
                try {
                    value = StandardMethodCodec.INSTANCE.decodeEnvelope((ByteBuffer) encoded);
                } catch (ErrorEnvelope e) {
                    errorCode = e.code;
                    errorMessage = e.getMessage();
                }
            }
            done = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            done = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            done = true;
        }

        @Override
        public String toString() {
            return notImplemented ? "not implemented" : errorCode != null ? "error " + errorCode + ": " + errorMessage
                    : String.valueOf(value);
        }
    }
}
