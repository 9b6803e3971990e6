/*
 * Round-trips method calls and success and error envelopes through the JSON call codec, checks
 * which handlers answer and with what, and feeds malformed text to both decoders. A shared
 * ResultCallback appends every success value, error code or the word notImplemented to got, so
 * each test reads the order of answers from that one list. Payloads are built with
 * TextCodec.encode, so the decoders see text bytes as they would arrive on a channel.
 */
package unnamed;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonCodecTest {
    private final CallCodec codec = JsonCallCodec.INSTANCE;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<Object> got = new ArrayList<>();
    private final ResultCallback result = new ResultCallback() {
        public void success(Object r) { got.add(r); }
        // Only the code is recorded, so assertions on errors compare codes alone.
        public void error(String c, String m, Object d) { got.add(c); }
        public void notImplemented() { got.add("notImplemented"); }
    };

    private ByteBuffer text(String s) { return TextCodec.encode(s); }

    @Test
    public void callAndEnvelopesRoundTrip() {
        MethodCallData call = codec.decodeMethodCall(codec.encodeMethodCall(
                new MethodCallData("m", Collections.singletonMap("a", new Object[]{1, "x", null}), 0, false)));
        assertEquals("m", call.method);
        assertEquals("{\"a\":[1,\"x\",null]}", call.arguments.toString());
        assertEquals("s", codec.decodeEnvelope(codec.encodeSuccessEnvelope("s")));
        // A null success value survives the round trip as null instead of failing.
        assertNull(codec.decodeEnvelope(codec.encodeSuccessEnvelope(null)));
        try {
            // decodeEnvelope throws ErrorEnvelope for an error envelope instead of returning, so
            // reaching fail() means no exception was thrown.
            codec.decodeEnvelope(codec.encodeErrorEnvelope("c", "msg", 7));
            fail();
        } catch (ErrorEnvelope e) {
            assertEquals(Arrays.asList("c", "msg", 7), Arrays.asList(e.code, e.getMessage(), e.details));
        }
        // An error message without details is laid out as a four-element array with null in the
        // third slot.
        assertEquals("[\"error\",\"c\",null,\"m\"]", TextCodec.decode(codec.encodeErrorMessage("c", "m")));
    }

    @Test
    public void deferredComponentCallsStayUnanswered() {
        Map<String, MessageHandler> handlers = new HashMap<>();
        // The messenger only records handlers by channel and drops sends, so the test can call the
        // handler TripNotifier registered for deferred components directly.
        new TripNotifier(new BinaryMessenger() {
            public void send(String channel, ByteBuffer message, ReplyCallback callback) { }
            public void setMessageHandler(String channel, MessageHandler h) { handlers.put(channel, h); }
        });
        ReplyCallback reply = new ReplyCallback(null, result, 0);
        handlers.get("flutter/deferredcomponent").onMessage(codec.encodeMethodCall(
                new MethodCallData("installDeferredComponent", null, 0, false)), reply);
        new TripNotifier(0).onMessage(text("1"), reply);
        // Neither the deferred-component call nor the text message produced an answer, so nothing
        // was recorded.
        assertTrue(got.isEmpty());
        new TripNotifier(16).onMethodCall(null, result);
        new ProfileHelper(0).onMethodCall(null, result);
        // Kind 16 TripNotifier and kind 0 ProfileHelper both answer success with null, which gives
        // the two nulls.
        assertEquals(Arrays.asList(null, null), got);
    }

    @Test
    public void malformedInputIsRejected() {
        // Cases: trailing data after a valid object, an array at top level, an object without
        // method, and a method that is not a string.
        for (String bad : new String[]{"{\"method\":\"m\"} 1", "[1]", "{\"args\":1}", "{\"method\":1}"}) {
            assertThrows(IllegalArgumentException.class, () -> codec.decodeMethodCall(text(bad)));
        }
        // Cases: trailing data, a two-element array, a three-element array with a numeric code, an
        // object, and even the four-element layout that encodeErrorMessage produces.
        for (String bad : new String[]{"[1] 2", "[1,2]", "[1,\"m\",null]", "{}", "[\"error\",\"c\",null,\"m\"]"}) {
            assertThrows(IllegalArgumentException.class, () -> codec.decodeEnvelope(text(bad)));
        }
    }
}
