/*
 * Binds handlers to a named channel on a BinaryMessenger and decodes each message with the
 * channel's codec. setMethodCallHandler routes calls to a handler whose answers are encoded and
 * sent as the reply. setStreamHandler serves listen and cancel, and pushes events back under the
 * same channel name. EnvelopeSink does the encoding for both paths.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * A named channel on a BinaryMessenger whose messages are method calls in the given codec. The
 * one-argument constructor gives the status event channel.
 */
public final class MethodChannelWrapper {
    public static final String STATUS_CHANNEL = "cct.cartax/auto_drive/status";

    public final BinaryMessenger messenger;
    public final String name;
    public final CallCodec codec;

    public MethodChannelWrapper(BinaryMessenger messenger, String name, CallCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public MethodChannelWrapper(BinaryMessenger messenger) {
        this(messenger, STATUS_CHANNEL, StandardMethodCodec.INSTANCE);
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        // Passing null clears the registration; each message gets its own sink, bound to that
        // message's reply.
        messenger.setMessageHandler(name, handler == null ? null
                : (message, reply) -> handler.onMethodCall(codec.decodeMethodCall(message), new EnvelopeSink(reply)));
    }

    /**
     * "listen" hands the handler a sink whose events go to the UI side; "cancel" ends them.
     */
    public void setStreamHandler(CartaxAutoHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCallData call = codec.decodeMethodCall(message);
            // onListen gets a sink with no reply, so its later events go out through
            // messenger.send instead of as answers.
            if ("listen".equals(call.method)) {
                handler.onListen(call.arguments, new EnvelopeSink(null));
            } else if ("cancel".equals(call.method)) {
                handler.onCancel(call.arguments);
            } else {
                // An unknown method gets a null reply, which per MessageHandler means not
                // implemented.
                reply.success(null);
                return;
            }
            // The success envelope is sent only after onListen or onCancel has returned.
            reply.success(codec.encodeSuccessEnvelope(null));
        });
    }

    /**
     * Encodes each answer; with no reply it sends them as events on this channel.
     */
    private final class EnvelopeSink implements ResultCallback {
        private final ReplyCallback reply;

        EnvelopeSink(ReplyCallback reply) {
            this.reply = reply;
        }

        private void deliver(ByteBuffer encoded) {
            if (reply != null) {
                reply.success(encoded);
            } else {
                // The event path: the message is sent under this channel's name with no reply
                // callback.
                messenger.send(name, encoded, null);
            }
        }

        @Override
        public void success(Object result) {
            deliver(codec.encodeSuccessEnvelope(result));
        }

        @Override
        public void error(String code, String message, Object details) {
            deliver(codec.encodeErrorEnvelope(code, message, details));
        }

        @Override
        public void notImplemented() {
            // A null buffer signals not implemented, whether it goes out as a reply or as an
            // event.
            deliver(null);
        }
    }
}
