/*
 * Drives trip recording end to end under Robolectric: a Bluetooth connection arms a trip, location
 * fixes move it to recording, and a disconnect followed by the grace period finishes it into the
 * store. setUp grants location permissions, saves one car at odometer 12345 with a 1 s grace and,
 * as the tests show, a 300 m minimum, then signs in so uploads have a session. fix builds fixes
 * one step and one second apart; feed and the filter tests push them straight into
 * TripLocationListener. arm connects through TripController directly, without a broadcast.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import cct.cartax.cartax_reborn.MainActivity;
import cct.cartax.cartax_reborn.autodrive.TripRecordingService;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AutoRecordingTest {
    private static final String BT = "AA:BB:CC:DD:EE:01";
    private static final double LAT = 37.5;
    private static final double STEP = 0.0003; // 33.36 m north
    private Application app;
    /**
     * t0 sits a minute in the past, so fixes at seconds 0 to 59 are never in the future.
     */
    private final long t0 = System.currentTimeMillis() - 60000L;
    private final TripLocationListener listener = new TripLocationListener();

    @Before
    public void setUp() {
        MainActivity activity = TestApp.start();
        app = activity.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_BACKGROUND_LOCATION");
        SettingsStore.save(app, new SettingsPayload(true, "http://localhost:1", "P", 1, 300,
                List.of(new CarEntry(7, "12A3456", "M", 12345, BT, "Car"))));
        TestApp.call(activity, "setAuth", TestApp.map("token", "t", "apiOrigin", "http://localhost:1", "userId", 5));
    }

    /** A fix taken at second s of the last minute, n steps north. */
    private Location fix(String provider, int s, double n, float accuracy) {
        Location l = new Location(provider);
        l.setLatitude(LAT + n * STEP);
        l.setLongitude(127.0);
        l.setAccuracy(accuracy);
        l.setTime(t0 + s * 1000L);
        return l;
    }

    private void feed(int from, int to) {
        // Fix i is taken at second i and i steps north, so consecutive fixes are 33.36 m and 1 s
        // apart.
        for (int i = from; i < to; i++) listener.onLocationChanged(fix("gps", i, i, 5));
    }

    private void acl(String action) {
        BluetoothDevice device = PermissionChecks.bluetoothAdapter(app).getRemoteDevice(BT);
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        TestApp.drain();
    }

    private static Trip arm() {
        // Connecting with the lower-case address still returns OK, so the car match ignores letter
        // case.
        assertEquals(ConnectResults.OK, TripController.connect(BT.toLowerCase(), false, null, null));
        return TripController.currentTrip;
    }

    private static Trip stored(Trip trip) {
        // Reads the trip back from the store by its id, to check what was written rather than the
        // object in memory.
        return TripController.tripStore().queryTrip("SELECT * FROM trips WHERE client_trip_id=?", trip.id);
    }

    @Test
    public void aCarConnectionIsRecordedUntilItsGraceEnds() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        acl(BluetoothDevice.ACTION_ACL_CONNECTED);
        Trip trip = TripController.currentTrip;
        assertEquals("armed", trip.state);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TripRecordingService.class.getName(), started.getComponent().getClassName());
        TripRecordingService service = Robolectric.buildService(TripRecordingService.class, started)
                .create().startCommand(0, 1).get();
        TestApp.drain();
        assertSame(service, TripController.service);
        assertTrue(service.wakeLock.isHeld());
        LocationManager locations = app.getSystemService(LocationManager.class);
        for (int i = 0; i < 12; i++) {
            // The location manager passes on one fix a second, by the elapsed clock.
            Location f = fix("gps", i, i, 5);
            // Each fix's elapsed time sits (60 - i) s before now, one second after the fix before
            // it.
            f.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - (60 - i) * 1000000000L);
            shadowOf(locations).simulateLocation(f);
        }
        TestApp.drain();
        assertEquals("recording", trip.state);
        acl(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertEquals("grace", trip.state);
        Thread.sleep(1100); // the 1 s grace, on the wall clock
        // Up to ten one-second steps let the worker run its grace check; the loop stops as soon as
        // the trip clears, so a stuck trip fails the asserts below instead of hanging.
        for (int i = 0; i < 10 && TripController.currentTrip != null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            TestApp.drain();
        }
        Trip done = stored(trip);
        assertEquals("done", done.state);
        // Twelve fixes give eleven gaps: 11 × 33.36 ≈ 367 m, within 1 m.
        assertEquals(11 * 33.36, done.lastCumDistance, 1);
        // The asserted numbers fit rounding kilometres up: 367 m adds 1 to 12345, and the car's
        // stored base odometer moves with it.
        assertEquals(12346, done.carOdomEnd);
        assertEquals(32, done.deviceHash.length());
        assertEquals(12346, SettingsStore.load(app).findCar(7).baseOdometer);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void fixesArePickedByProviderAndFiltered() {
        Trip trip = arm();
        listener.onLocationChanged(fix("fused", 0, 0, 5));
        // Only one sample is counted: a gps fix within 5 s of a fused report is skipped before
        // counting.
        listener.onLocationChanged(fix("gps", 1, 1, 5)); // fused reported under 5 s ago
        assertEquals(1, trip.sampleCount);
        // After 6 s the fused report is stale, so gps is taken; network is then skipped because
        // gps reported recently.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        listener.onLocationChanged(fix("gps", 7, 1, 5));
        listener.onLocationChanged(fix("network", 8, 2, 5)); // gps reported under 5 s ago
        assertEquals(2, TripController.route.acceptedPoints);
        Location mock = fix("gps", 9, 2, 5);
        mock.setMock(true);
        listener.onLocationChanged(mock);
        assertEquals("mock location ignored", trip.lastError);
        listener.onLocationChanged(fix("gps", 10, 3, 0));
        listener.onLocationChanged(fix("gps", 11, 3, 51));
        Location zero = fix("gps", 12, 3, 5);
        zero.setLatitude(0.0);
        listener.onLocationChanged(zero);
        listener.onLocationChanged(fix("gps", 6, 3, 5)); // older than the last accepted fix
        assertEquals(2, TripController.route.acceptedPoints);
        // Seven samples: fused at 0, gps at 7 and the five rejected gps fixes (mock, accuracy 0,
        // accuracy 51, latitude 0, older time); the two skipped by provider are not counted.
        assertEquals(7, trip.sampleCount);
        listener.onLocationChanged(fix("gps", 13, 3, 5));
        // The next valid fix becomes only the third point, so none of the rejected fixes became
        // points.
        assertEquals(3, trip.pointCount);
    }

    @Test
    public void aJumpIsHeldUntilThreePlausibleFixesConfirmIt() {
        Trip trip = arm();
        feed(0, 2);
        // 39 steps, about 1.3 km, after 1 s is implausible, so this fix becomes the jump anchor
        // instead of a point.
        listener.onLocationChanged(fix("gps", 2, 40, 5)); // 1.3 km in 1 s
        listener.onLocationChanged(fix("gps", 2, 41, 5)); // no time after the anchor
        listener.onLocationChanged(fix("gps", 3, 41, 5));
        listener.onLocationChanged(fix("gps", 4, 42, 5));
        assertNotNull(TripController.route.jumpAnchor);
        // Two fixes after the anchor agree with it, yet pointCount stays 2: confirmation needs
        // three.
        assertEquals(2, trip.pointCount);
        listener.onLocationChanged(fix("gps", 5, 43, 5));
        assertNull(TripController.route.jumpAnchor);
        // The third plausible fix releases them all: 2 earlier points, the anchor and three
        // confirmers make 6, without the second fix at time 2. The jump then counts, 43 steps ≈
        // 1434 m.
        assertEquals(6, trip.pointCount);
        assertEquals(43 * 33.36, trip.lastCumDistance, 2);
    }

    @Test
    public void armedTripsGoToGraceOrAreDiscardedAndTripsEndAfterADay() {
        Trip idle = arm();
        TripController.disconnect(BT, false);
        TripController.evaluateTrip();
        // Just after the disconnect the armed trip stays armed; moving disconnectAt back 60 s is
        // enough for evaluateTrip to discard it.
        assertEquals("armed", idle.state);
        idle.disconnectAt -= 60000L;
        TripController.evaluateTrip();
        assertEquals("discarded", stored(idle).state);

        Trip old = arm();
        old.state = "recording";
        // 2600 m is over the 300 m minimum, so once startedAt is a day old the trip ends done, and
        // 2.6 km rounds up to +3 on the odometer.
        TripController.route.cum = 2600;
        TripController.evaluateTrip();
        assertEquals("recording", old.state);
        old.startedAt -= 86400000L;
        TripController.evaluateTrip();
        assertEquals("done", stored(old).state);
        assertEquals(12345 + 3, old.carOdomEnd);

        Trip moved = arm();
        TripController.disconnect(BT, false);
        feed(0, 3);
        // Movement after a disconnect sends an armed trip to grace instead of discarding it.
        assertEquals("grace", moved.state);
        assertNotNull(moved.graceEndsAt);
    }

    @Test
    public void finishTripKeepsTheMinimumAndTheOdometerNeverGoesBack() {
        Trip shortTrip = arm();
        // 299 m is one short of the 300 m minimum, so the trip is discarded.
        TripController.route.cum = 299;
        TripController.finishTrip(shortTrip, System.currentTimeMillis());
        assertEquals("discarded", stored(shortTrip).state);

        Trip trip = arm();
        trip.carOdomStart = 20000;
        TripController.route.cum = 400;
        TripController.finishTrip(trip, System.currentTimeMillis());
        assertEquals("done", stored(trip).state);
        // A start reading above the car's base of 12345 is kept, and the end is counted from it:
        // 400 m adds 1, giving 20001.
        assertEquals(20000, trip.carOdomStart);
        assertEquals(20001, trip.carOdomEnd);
    }
}
