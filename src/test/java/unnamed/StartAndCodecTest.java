/*
 * Starts the activity and sends calls through its channel to check capability reporting, the
 * answer to an unknown method and the two error codes for bad arguments. Then it round-trips
 * nested values and both envelope kinds through StandardMethodCodec and checks that a corrupt
 * envelope is rejected.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cct.cartax.cartax_reborn.MainActivity;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAndCodecTest {
    private final StandardMethodCodec codec = StandardMethodCodec.INSTANCE;

    @Test
    public void callsThroughMainActivityComeBack() {
        MainActivity activity = TestApp.start();
        Map capabilities = (Map) TestApp.call(activity, "getCapabilities", null).value;
        assertEquals(true, capabilities.get("supported"));
        // The test expects the SDK level Robolectric runs at, 35.
        assertEquals(35, capabilities.get("sdkInt"));
        // An unknown method answers notImplemented rather than an error.
        assertTrue(TestApp.call(activity, "noSuchMethod", null).notImplemented);
        // An empty argument map is refused as bad_args.
        assertEquals("bad_args", TestApp.call(activity, "setAuth", new HashMap<>()).errorCode);
        // A non-String clientTripId fails the cast, which is not a bad argument.
        assertEquals("internal", TestApp.call(activity, "deletePendingTrip",
                MapBuilder.of(new Pair("clientTripId", 7))).errorCode);
    }

    @Test
    public void everyValueTypeAndEnvelopeRoundTrips() {
        Map<Object, Object> map = new HashMap<>();
        map.put("s", "가나다 text");
        // The integer key checks that non-string keys survive; the list covers null, both
        // booleans, the largest int, a value that needs a long, a double and bytes.
        map.put(1, Arrays.asList(null, true, false, 2147483647, 1L << 40, 2.5, new byte[]{1, 2}));
        // 300 characters, more than a single length byte can count since 300 exceeds 255.
        map.put("long", String.join("", java.util.Collections.nCopies(300, "x")));
        MethodCallData call = codec.decodeMethodCall(codec.encodeMethodCall(new MethodCallData("m", map, 0, false)));
        assertEquals("m", call.method);
        Map decoded = (Map) call.arguments;
        assertEquals(map.get("s"), decoded.get("s"));
        assertEquals(map.get("long"), decoded.get("long"));
        List list = (List) decoded.get(1);
        // The byte array is checked apart because List.equals would compare arrays by identity.
        assertEquals(Arrays.asList(null, true, false, 2147483647, 1L << 40, 2.5), list.subList(0, 6));
        assertArrayEquals(new byte[]{1, 2}, (byte[]) list.get(6));
        assertEquals(map.get("s"), codec.decodeEnvelope(codec.encodeSuccessEnvelope(map.get("s"))));
        try {
            codec.decodeEnvelope(codec.encodeErrorEnvelope("bad_args", "no", 3));
            fail();
        } catch (ErrorEnvelope e) {
            assertEquals("bad_args", e.code);
            assertEquals("no", e.getMessage());
            assertEquals(3, e.details);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void aCorruptEnvelopeIsRejected() {
        // A two-byte buffer that is not a valid envelope makes decodeEnvelope throw.
        codec.decodeEnvelope(ByteBuffer.wrap(new byte[]{2, 0}));
    }
}
