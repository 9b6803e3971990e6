/*
 * Robolectric tests that start MainActivity through TestApp, call its named methods and check how
 * finished trips reach a local UploadServerStandIn. finishedTripIsUploaded follows one trip from a
 * simulated car connection to its upload and notification, and outcomesAndRetries drives forced
 * uploads into each server answer and then through the retry paths. Each test must create the
 * server and call setAuth with its origin before any upload.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.os.Looper;

import cct.cartax.cartax_reborn.MainActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripSyncTest {
    /**
     * Replaced partway through outcomesAndRetries, so stop() closes only the latest server; the
     * earlier one there is already stopped.
     */
    UploadServerStandIn server;
    MainActivity a;

    @After
    public void stop() {
        server.stop();
        // Reset after the server stops, so no trips or settings carry into the next test.
        TestApp.reset();
    }

    Object call(String method, Object args) {
        return TestApp.call(a, method, args).value;
    }

    void auth(String token) {
        // The server compares the header against "Bearer " plus its own token, so any other token,
        // such as "wrong", is refused with 401.
        call("setAuth", Map.of("token", token, "apiOrigin", server.origin() + "/", "userId", 7));
    }

    /**
     * Stores trip id as "done" at time t, then forces its upload and returns the status map that
     * forceSyncTrip replies with.
     */
    Map sync(String id, long t) {
        TestApp.storeTrip(id, "done", t);
        return (Map) call("forceSyncTrip", Map.of("clientTripId", id));
    }

    /** A manual trip is finished, uploaded at once, and its status and notification follow. */
    @Test
    public void finishedTripIsUploaded() throws Exception {
        server = new UploadServerStandIn("tok");
        a = TestApp.start();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        auth("tok");
        call("setConfig", Map.of("cars", List.of(Map.of("carId", 1, "carNumber", "12가3456")), "minTripMeters", 0));
        call("simulateConnect", Map.of("carId", 1));
        call("stopRecordingNow", null);
        Map last = (Map) ((Map) call("getStatus", null)).get("lastTrip");
        assertEquals("synced", last.get("status"));
        // The server is new and stores this driving first, and an id is position + 1, so the id is
        // 1.
        assertEquals(1, last.get("drivingId"));
        assertEquals(last.get("clientTripId"), server.drivings.get(0).getString("clientTripId"));
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        assertEquals("cartax://driving/1", shadowOf(shadowOf(nm).getNotification(200).contentIntent)
                .getSavedIntent().getDataString());
    }

    @Test
    public void outcomesAndRetries() throws Exception {
        server = new UploadServerStandIn("tok");
        a = TestApp.start();
        auth("tok");
        long t = 1767600000000L;
        // The server is empty, so "a" is stored at position 0 and gets id 1.
        assertEquals(1, sync("a", t).get("drivingId"));
        // Same car, overlapping time: the stored driving's id comes back.
        Map c = sync("b", t + 300000);
        assertEquals("conflict", c.get("status"));
        assertEquals(1, c.get("conflictId"));
        auth("wrong");
        // Refused with 401 and reported as "auth"; "c" is not stored, so it is still pending
        // later.
        assertEquals("auth", sync("c", t + 3600000).get("status"));
        // The server is down: failed, the attempt counted, the error kept.
        server.stop();
        auth("tok");
        Map f = sync("d", t + 7200000);
        assertEquals("failed", f.get("status"));
        assertEquals(1, f.get("attempts"));
        assertEquals(true, f.get("lastError").toString().contains("Connect"));
        // retrySync puts refused and failed trips back to pending and sends them: still down.
        call("retrySync", null);
        List<Map> left = (List) call("listPendingTrips", null);
        assertEquals("failed", left.get(1).get("status"));
        assertEquals(2, left.get(0).get("attempts"));

        // The later pass sends them without user action once the server is back.
        server = new UploadServerStandIn("tok");
        auth("tok");
        // Runs the main-looper tasks due within 15 minutes, which includes the later upload pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        left = (List) call("listPendingTrips", null);
        assertEquals(1, left.size());
        assertEquals("b", left.get(0).get("clientTripId"));
        // The new server starts empty and takes "c" and "d"; "b" keeps its conflict and is still
        // pending.
        assertEquals(2, server.drivings.size());
    }
}
