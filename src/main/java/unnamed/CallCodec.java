package unnamed;

import java.nio.ByteBuffer;

/**
 * Turns method calls and their answers (envelopes) into bytes and back.
 */
public interface CallCodec {
    ByteBuffer encodeMethodCall(MethodCallData call);

    MethodCallData decodeMethodCall(ByteBuffer message);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String code, String message, Object details);

    ByteBuffer encodeErrorMessage(String code, String message);

    /**
     * Returns the value of a success envelope and throws ErrorEnvelope for an error envelope.
     */
    Object decodeEnvelope(ByteBuffer envelope);
}
