/*
 * Sends finished trips to the server and records every status a trip passes through. scheduleNow
 * queues an immediate pass over pending trips on the worker handler, and schedule queues one
 * delayed pass that also takes failed trips. pass hands the matching rows, oldest ended first, to
 * upload, which runs the request on the calling thread. Every status change goes through change,
 * which writes the trip to the store, then notifies and broadcasts. A pass that leaves any failed
 * row re-arms the delayed retry, so failures are tried again every RETRY_DELAY_MS until none
 * remain.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads finished trips to the server at the signed-in session's apiOrigin: POST
 * {apiOrigin}/api/drivings with the session's bearer token and the trip as tripToMap gives it.
 * 2xx answers {"drivingId": n} (synced), 409 {"conflictId": n} (conflict), 401/403 means the
 * token was refused (auth); anything else, a network error included, is failed. Everything runs
 * on TripController's worker thread, so two passes never overlap.
 */
public final class TripSync {
    /** How long after a finish, or after a pass that left failures, failed uploads are retried. */
    public static final long RETRY_DELAY_MS = 15 * 60 * 1000L;

    /** The later pass: pending and failed uploads are tried again without user action. */
    private static final Runnable RETRY = () -> pass(TripController.appContext, true);

    /**
     * Arranges one later pass on the worker; an earlier arrangement is replaced, not doubled.
     */
    public static void schedule(Context context) {
        // Removing the queued runnable first keeps at most one delayed retry: two calls a minute
        // apart leave a single pass, due 15 minutes after the second call.
        TripController.workerHandler.removeCallbacks(RETRY);
        TripController.workerHandler.postDelayed(RETRY, RETRY_DELAY_MS);
    }

    /**
     * One pass on the worker over the finished trips still pending.
     */
    public static void scheduleNow(Context context) {
        TripController.workerHandler.post(() -> pass(context, false));
    }

    private static void pass(Context context, boolean withFailed) {
        for (Trip trip : TripController.tripStore().queryTrips(
                "SELECT * FROM trips WHERE state='done' AND sync_status IN (?, ?) ORDER BY ended_at_ms",
                "pending", withFailed ? "failed" : "pending")) {
            upload(context, trip);
        }
        // A failure is retried later, as a job queue with backoff would.
        if (TripController.tripStore().countBySyncStatus("failed") > 0) {
            schedule(context);
        }
    }

    /**
     * Uploads one trip now, on the calling thread, and stores each status it goes through.
     */
    public static void upload(Context context, Trip trip) {
        ApiSession session = TripNotifier.instance.loadSession(context);
        if (session == null) {
            // Nothing can be sent without a signed-in session; retrySync tries again after setAuth.
            change(context, trip, "auth", "no auth");
            return;
        }
        // attempts grows only once a session exists, so a stop for missing auth is not counted as
        // a try; the new count is stored by the syncing change below.
        trip.attempts++;
        // Marking the trip syncing before any network work lets observers see the upload in
        // progress; the previous lastError is kept until the result replaces it.
        change(context, trip, "syncing", trip.lastError);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(session.apiOrigin + "/api/drivings")
                    .openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Bearer " + session.token);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] body = new JSONObject(TripController.tripToMap(trip)).toString().getBytes(Charsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // Codes below 400 are read from the input stream and the rest from the error stream,
            // which may be null; readAll turns null into an empty string.
            String answer = readAll(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            connection.disconnect();
            // Integer division takes in the whole 2xx range, e.g. 201 / 100 == 2. A 201 answering
            // {"drivingId": 9} stores 9 and ends synced; a 2xx body without drivingId throws
            // JSONException and ends failed.
            if (code / 100 == 2) {
                trip.drivingId = new JSONObject(answer).getLong("drivingId");
                trip.conflictId = null;
                change(context, trip, "synced", null);
            } else if (code == 409) {
                trip.conflictId = new JSONObject(answer).getLong("conflictId");
                change(context, trip, "conflict", null);
            } else if (code == 401 || code == 403) {
                // A refused token leaves the trip in auth, which pass never selects, so it is not
                // retried every 15 minutes.
                change(context, trip, "auth", "HTTP " + code);
            } else {
                // Any other code, 3xx and 5xx included, ends failed with lastError such as "HTTP
                // 500", and the next delayed pass retries it.
                change(context, trip, "failed", "HTTP " + code);
            }
        } catch (IOException | JSONException e) {
            Log.w("AcmeAuto", "upload " + trip.id + " failed", e);
            change(context, trip, "failed", String.valueOf(e));
        }
    }

    private static void change(Context context, Trip trip, String status, String lastError) {
        trip.syncStatus = status;
        trip.lastError = lastError;
        trip.updatedAt = System.currentTimeMillis();
        TripController.tripStore().update(trip);
        TripNotifier.notifyIfLastResult(context, trip);
        TripController.broadcastStatus(true);
    }

    private static String readAll(InputStream in) throws IOException {
        // A null stream, as getErrorStream may give, becomes an empty string, so the status
        // branches still run.
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            return new String(Streams.readAll(stream), Charsets.UTF_8);
        }
    }
}
