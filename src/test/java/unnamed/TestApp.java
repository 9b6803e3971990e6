/*
 * Runs MainActivity under Robolectric, sends calls through its engine on the auto-drive channel
 * and waits for replies by draining the worker handler and then the main looper. Tests call start
 * or reset first, because reset clears every static the trip code keeps between tests. call
 * depends on drain, since replies are produced on the worker and delivered through the main
 * looper. storeTrip and map build fixtures for the tests.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cct.cartax.cartax_reborn.MainActivity;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/**
 * Starts the app as Android would and talks to it as the UI does. The app keeps its state in
 * statics, which outlive a Robolectric test, so reset() puts them back to a fresh process.
 */
public final class TestApp {
    /**
     * The channel name the activity's call handler uses; call always sends on it.
     */
    public static final String CHANNEL = "cct.cartax/auto_drive";

    public static void reset() {
        // Drains first so tasks still queued from the previous test run before the statics they
        // use are cleared.
        drain();
        TripController.appContext = null;
        TripController.currentTrip = null;
        TripController.service = null;
        // Given a fresh empty instance rather than null.
        TripController.route = new RouteTracker();
        TripController.finishingTripId = null;
        TripController.suppressedTripId = null;
        TripController.tickScheduled = false;
        TripController.lastSaveAtMs = 0;
        TripController.lastNotifyAtMs = 0;
        TripController.lastStatusAtMs = 0;
        Arrays.fill(TripController.providerSeenAt, 0);
        // Drops delayed tasks still waiting on the worker so a timer from one test cannot fire
        // during the next.
        TripController.workerHandler.removeCallbacksAndMessages(null);
        if (TripStore.instance != null) {
            // Closed before being dropped so no open database handle carries into the next test.
            TripStore.instance.close();
            TripStore.instance = null;
        }
        TripNotifier.preferences = null;
        StatusBus.sink = null;
    }

    public static MainActivity start() {
        reset();
        // setup drives the activity through create, start and resume, as a launch would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drain();
        return activity;
    }

    /**
     * Waits until the worker has run what was posted, then runs what it handed to the main looper.
     */
    public static void drain() {
        // Two passes, because work run on the main looper may post again to the worker, and the
        // second pass lets that round finish too.
        for (int i = 0; i < 2; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            // A handler runs posts in order, so the latch opens only after everything posted
            // earlier on the worker has run.
            TripController.workerHandler.post(latch::countDown);
            try {
                // Waits at most 10 seconds without failing, and the main looper is idled either
                // way.
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static FlutterEngineStandIn.Reply call(MainActivity activity, String method, Object arguments) {
        FlutterEngineStandIn.Reply reply = activity.engine.invoke(CHANNEL, method, arguments);
        // Gives up after 10 seconds and returns the unfinished reply, which then fails the
        // caller's assertions.
        long end = System.currentTimeMillis() + 10000;
        while (!reply.done && System.currentTimeMillis() < end) {
            drain();
        }
        return reply;
    }

    /**
     * Stores a trip of car 1 in the given state, started at startedAt and 5 km long.
     */
    public static Trip storeTrip(String id, String state, long startedAt) {
        // The trip ends 600,000 ms (10 minutes) after startedAt; only a done trip gets sync state
        // pending, other states get null.
        Trip trip = new Trip(id, 9, state, 1, "12가3456", "AA:BB:CC:DD:EE:FF", "car", startedAt, startedAt + 600000L,
                null, 5000.0, 4800.0, 37.5, 127.0, 37.52, 127.03, "A", "B", 1000, 1005, "BUSINESS", "",
                state.equals("done") ? "pending" : null, 0, null, null, null, startedAt, startedAt, 120, null, 0.0, 0,
                false, false, "", 0, null, 0, null, null, null, null);
        // insertOrThrow makes a duplicate id fail the test instead of passing unnoticed.
        TripController.tripStore().getWritableDatabase().insertOrThrow("trips", null, TripStore.toValues(trip));
        return trip;
    }

    /**
     * A map of the keys and values in their order.
     */
    public static Map map(Object... pairs) {
        // Integer division drops an unpaired last argument; five arguments give two pairs.
        Pair[] entries = new Pair[pairs.length / 2];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new Pair(pairs[2 * i], pairs[2 * i + 1]);
        }
        return MapBuilder.of(entries);
    }
}
