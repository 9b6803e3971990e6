package unnamed;

import static org.robolectric.Shadows.shadowOf;

import cct.cartax.cartax_reborn.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and talks to it as the UI does, printing each reply and event.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    @Test
    public void run() throws Exception {
        MainActivity activity = TestApp.start();
        activity.engine.invoke(MethodChannelWrapper.STATUS_CHANNEL, "listen", null);
        print(activity, "getCapabilities", null);
        print(activity, "setConfig", MapBuilder.of(
                new Pair("enabled", true),
                new Pair("apiOrigin", "http://localhost:8080"),
                new Pair("graceSeconds", 120),
                new Pair("minTripMeters", 0),
                new Pair("cars", Arrays.asList(
                        MapBuilder.of(new Pair("carId", 1), new Pair("carNumber", "12가3456"),
                                new Pair("btAddress", " aa:bb:cc:dd:ee:ff "), new Pair("totalDistance", 42000)),
                        MapBuilder.of(new Pair("carId", 2), new Pair("carNumber", "34나5678"))))));
        print(activity, "getConfig", null);
        print(activity, "getStatus", null);
        print(activity, "noSuchMethod", null);
        // A manual trip, finished at once and uploaded to the server stand-in.
        UploadServerStandIn server = new UploadServerStandIn("token-1");
        print(activity, "setAuth", MapBuilder.of(new Pair("token", "token-1"),
                new Pair("apiOrigin", server.origin()), new Pair("userId", 7)));
        shadowOf(activity.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        print(activity, "simulateConnect", MapBuilder.of(new Pair("carId", 1)));
        print(activity, "stopRecordingNow", null);
        TestApp.drain();
        print(activity, "getStatus", null);
        server.stop();
        TestApp.drain();
        for (Object event : activity.engine.events) {
            System.out.println("event <- " + event);
        }
    }

    private static void print(MainActivity activity, String method, Object arguments) {
        System.out.println(method + " -> " + TestApp.call(activity, method, arguments));
    }
}
