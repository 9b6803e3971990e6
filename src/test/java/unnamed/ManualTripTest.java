/*
 * Drives the trip flow end to end through the activity's method channel: configuring cars, setting
 * auth, granting fine location and simulating connects and disconnects. State is read back through
 * getStatus and through the events the app pushes on the status channel. Each test begins with
 * TestApp.start, so static trip state left by an earlier test is cleared. The errors returned
 * before a successful connect show the order of its checks: car config, then auth, then location
 * permission.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import cct.cartax.cartax_reborn.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManualTripTest {
    /**
     * The only configured car; connects with carId 1, or with no carId at all, succeed against it.
     */
    private static final Map CAR = MapBuilder.of(new Pair("carId", 1), new Pair("carNumber", "12가3456"));

    private static Object status(MainActivity activity, String key) {
        // getStatus answers with a map, so every read here is a fresh call through the channel.
        return ((Map) TestApp.call(activity, "getStatus", null).value).get(key);
    }

    private static List<Object> events(MainActivity activity, String key) {
        // Drains first so events the worker has queued reach the engine before they are read.
        TestApp.drain();
        List<Object> values = new ArrayList<>();
        for (Object event : activity.engine.events) {
            values.add(((Map) event).get(key));
        }
        return values;
    }

    @Test
    public void aManualTripIsArmedThenDiscardedWhenStoppedShort() {
        MainActivity activity = TestApp.start();
        TestApp.call(activity, "setConfig", TestApp.map("cars", Arrays.asList(CAR)));
        TestApp.call(activity, "setAuth", TestApp.map("token", "t", "apiOrigin", "http://localhost:1", "userId", 9));
        shadowOf(activity.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // Listening on the status channel is what makes the app push the state events that
        // events() reads.
        activity.engine.invoke(MethodChannelWrapper.STATUS_CHANNEL, "listen", null);
        assertEquals("ok", TestApp.call(activity, "simulateConnect", TestApp.map("carId", 1)).value);
        assertEquals("armed", status(activity, "state"));
        assertEquals("12가3456", status(activity, "carNumber"));
        // A trip stopped right after arming ends in idle, and its stored row is marked discarded.
        assertEquals(true, TestApp.call(activity, "stopRecordingNow", null).value);
        assertEquals("idle", status(activity, "state"));
        // tripStore is the store the controller writes to, so this query sees the trip just ended.
        assertEquals("discarded", TripController.tripStore().queryTrip("SELECT * FROM trips").state);
        // Only two state events appear, arming and the return to idle; no recording state was
        // reached.
        assertEquals(Arrays.asList("armed", "idle"), events(activity, "state"));
    }

    @Test
    public void connectRefusesUntilReadyAndReArmsATripInGrace() {
        MainActivity activity = TestApp.start();
        activity.engine.invoke(MethodChannelWrapper.STATUS_CHANNEL, "listen", null);
        // With no config, and then with an empty car list, there is no car to connect.
        assertEquals("not_found", TestApp.call(activity, "simulateConnect", null).errorCode);
        TestApp.call(activity, "setConfig", TestApp.map("cars", new ArrayList<>()));
        assertEquals("not_found", TestApp.call(activity, "simulateConnect", null).errorCode);
        TestApp.call(activity, "setConfig", TestApp.map("cars", Arrays.asList(CAR)));
        // Once a car exists, missing auth is the next refusal.
        assertEquals("no_auth", TestApp.call(activity, "simulateConnect", null).errorCode);
        TestApp.call(activity, "setAuth", TestApp.map("token", "t", "apiOrigin", "http://localhost:1", "userId", 9));
        // Cleared so events() returns only what the next refused connect pushes.
        activity.engine.events.clear();
        assertEquals("permission_denied", TestApp.call(activity, "simulateConnect", null).errorCode);
        // The refused connect pushes a single event naming the fineLocation permission.
        assertEquals(Arrays.asList("fineLocation"), events(activity, "name"));
        shadowOf(activity.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        assertEquals("ok", TestApp.call(activity, "simulateConnect", TestApp.map("graceSeconds", 60)).value);
        // Forced to recording so the disconnect leads to grace, as it would for a trip under way.
        TripController.currentTrip.state = "recording";
        TestApp.call(activity, "simulateDisconnect", null);
        assertEquals("grace", status(activity, "state"));
        // A connect during grace answers ignored and puts the same trip back into recording
        // instead of arming a new one.
        assertEquals("ignored", TestApp.call(activity, "simulateConnect", null).value);
        assertEquals("recording", status(activity, "state"));
    }

    @Test
    public void setAuthChecksItsArgumentsAndClearAuthForgets() {
        MainActivity activity = TestApp.start();
        // Rejected in turn: an empty token, an origin using the ftp scheme, and userId 0.
        assertEquals("bad_args", TestApp.call(activity, "setAuth",
                TestApp.map("token", "", "apiOrigin", "http://x", "userId", 1)).errorCode);
        assertEquals("bad_args", TestApp.call(activity, "setAuth",
                TestApp.map("token", "t", "apiOrigin", "ftp://x", "userId", 1)).errorCode);
        assertEquals("bad_args", TestApp.call(activity, "setAuth",
                TestApp.map("token", "t", "apiOrigin", "http://x", "userId", 0)).errorCode);
        assertEquals(false, status(activity, "authPresent"));
        // An origin with a trailing slash and a userId given as a string are both accepted.
        assertEquals(true, TestApp.call(activity, "setAuth", TestApp.map("token", "t", "apiOrigin", "http://x/", "userId", "9")).value);
        assertEquals(true, status(activity, "authPresent"));
        // clearAuth answers true, and getStatus then reports no auth.
        assertEquals(true, TestApp.call(activity, "clearAuth", null).value);
        assertEquals(false, status(activity, "authPresent"));
    }
}
