/*
 * Runs one car trip at a time through its life cycle and keeps it in the SQLite table "trips". A
 * connect arms a trip, a disconnect moves a recording trip into grace, and a one-second tick on a
 * worker thread calls evaluateTrip, which keeps, re-arms, discards or finishes the trip. The
 * static fields are shared by all of these steps: the tracked trip, its route distances, the
 * recording service, throttle timestamps and the ids that gate an automatic finish. init must run
 * first, because appContext feeds tripStore, startService and every notification. A finished trip
 * becomes "done" with sync status "pending", and TripSync is scheduled; status maps go to
 * StatusBus.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import cct.cartax.cartax_reborn.autodrive.TripRecordingService;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class TripController {

    /**
     * Set once by init and null before it. startService turns a null value into a false return
     * through requireNonNull.
     */
    public static volatile Context appContext;
    /**
     * In-memory trip that is being tracked. stopTracking clears it, and so does a connect whose
     * service start fails; activeTrip then falls back to the database.
     */
    public static Trip currentTrip;
    /**
     * A null value here makes connect, disconnect and recover try startService.
     */
    public static volatile TripRecordingService service;
    /**
     * Keeps at most one tick pending. stopTracking resets it.
     */
    public static boolean tickScheduled;
    /**
     * This and the next two timestamps use the SystemClock.elapsedRealtime base and are compared
     * against 5000 ms windows.
     */
    public static long lastSaveAtMs;
    public static long lastNotifyAtMs;
    public static long lastStatusAtMs;
    /**
     * Id of the trip whose device request has already been sent, so later ticks don't send it
     * again.
     */
    public static String finishingTripId;
    /**
     * When it equals a grace trip's id, evaluateTrip finishes that trip directly without the
     * device request; disconnect and every finish clear it.
     */
    public static String suppressedTripId;
    public static final TripController INSTANCE = new TripController();
    /**
     * Ticks and posted tasks all run one after another on this single background thread.
     */
    public static final Handler workerHandler;
    /**
     * Holds the live cumulative and moving distances of the tracked trip; connect and stopTracking
     * replace it with a fresh tracker.
     */
    public static RouteTracker route;
    /**
     * Last key (state plus minutes left) that produced a notification, used to skip repeats.
     */
    public static String lastNotifyState;
    public static final TickRunnable tickTask;
    public static final long[] providerSeenAt;

    static {
        HandlerThread thread = new HandlerThread("acme-trip");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        thread.start();
        workerHandler = new Handler(thread.getLooper());
        route = new RouteTracker();
        lastNotifyState = "";
        tickTask = new TickRunnable();
        providerSeenAt = new long[3];
    }

    /**
     * Runs once per tick and picks KEEP, REARM, DISCARD or a finish. Any active trip is finished
     * after 24 hours (86400000 ms) from startedAt, whatever its state.
     */
    public static final void evaluateTrip() {
        // With no tracked trip the method returns without scheduleTick, so the tick loop ends
        // here.
        Trip trip = currentTrip;
        if (trip == null) {
            return;
        }
        long now = System.currentTimeMillis();
        int graceSeconds = trip.graceSeconds;
        long startedAt = trip.startedAt;
        String state = trip.state;
        GraceOutcome outcome;

        // Hash codes of "armed", "grace" and "recording"
        int hashCode = state.hashCode();
        // States other than the three matched here, such as "done", fall through to KEEP.
        if (hashCode != 93085691) {
            if (hashCode != 98615224) {
                // A recording trip is only ended by the 24-hour cap; ending it normally goes
                // through disconnect and grace.
                if (hashCode == 993558001 && state.equals("recording") && now - startedAt >= 86400000L) {
                    outcome = new FinishOutcome(now);
                } else {
                    outcome = Decision.KEEP;
                }
            } else if (state.equals("grace")) {
                Long disconnectAtBoxed = trip.disconnectAt;
                long disconnectAt;
                if (disconnectAtBoxed != null) {
                    disconnectAt = disconnectAtBoxed;
                } else {
                    disconnectAt = now;
                }
                if (now - startedAt >= 86400000L) {
                    outcome = new FinishOutcome(now);
                } else {
                    Long graceEndsAt = trip.graceEndsAt;
                    // Without a stored graceEndsAt, the end is graceSeconds seconds after disconnect.
                    // If disconnectAt is also missing, now is used, so with a positive graceSeconds the
                    // end is never reached and only the 24-hour cap finishes the trip.
                    if (now >= (graceEndsAt != null ? graceEndsAt.longValue() : graceSeconds * 1000L + disconnectAt)) {
                        // Still moving at the end of the grace period: extend it, up to 15 minutes after disconnect
                        if (trip.graceMaxSpeed >= 5.6) {
                            // The current position becomes the new best point, so a later finish
                            // trims the trip back to here rather than to the disconnect point.
                            trip.graceBestDistanceM = trip.lastCumDistance;
                            trip.graceBestLat = trip.lastLat;
                            trip.graceBestLon = trip.lastLon;
                            trip.graceBestAt = now;
                            // The extension is capped at 15 minutes after disconnect. With
                            // disconnect at T and graceSeconds 120, the first end is T+120 s; if still
                            // moving then, the next end is min(T+240 s, T+900 s) = T+240 s. Once
                            // 900 s have passed the trip finishes at now instead.
                            if (now - disconnectAt < 900000L) {
                                trip.graceEndsAt = Math.min(graceSeconds * 1000L + now, disconnectAt + 900000L);
                                // Resetting the top speed means the next window must see new
                                // movement to extend again.
                                trip.graceMaxSpeed = 0.0;
                                trip.updatedAt = now;
                                outcome = Decision.REARM;
                            } else {
                                outcome = new FinishOutcome(now);
                            }
                        } else {
                            Long graceBestAt = trip.graceBestAt;
                            // Not moving at the end: the trip ends at the last time movement was
                            // confirmed. With disconnect at T, one extension at T+120 s and then a
                            // stop, the end time is T+120 s, or T when no extension happened.
                            outcome = new FinishOutcome(graceBestAt != null ? graceBestAt.longValue() : disconnectAt);
                        }
                    } else {
                        outcome = Decision.KEEP;
                    }
                }
            } else {
                outcome = Decision.KEEP;
            }
        } else if (state.equals("armed")) {
            Long disconnectAt = trip.disconnectAt;
            // The && binds before ||, so an armed trip is discarded 60 s after its first
            // disconnect, or 30 minutes after arming whether or not it disconnected.
            if (disconnectAt != null && now - disconnectAt >= 60000L || now - startedAt >= 1800000L) {
                outcome = Decision.DISCARD;
            } else {
                outcome = Decision.KEEP;
            }
        } else {
            outcome = Decision.KEEP;
        }

        if (outcome.equals(Decision.DISCARD)) {
            Log.i("AcmeAuto", "trip " + trip.id + " discarded (" + trip.state + ")");
            // Discard path: the trip is stored and finalized, and then stopTracking clears
            // currentTrip. No tick is scheduled, so evaluateTrip does not see this trip again.
            trip.state = "discarded";
            trip.updatedAt = System.currentTimeMillis();
            tripStore().update(trip);
            tripStore().finalizeTrip(trip.id);
            stopTracking();
            broadcastStatus(true);
            return;
        }
        if (outcome instanceof FinishOutcome) {
            // An automatic grace finish is held back. The first tick records finishingTripId and
            // sends one device request with a TripCallback, and later ticks only reschedule.
            // Manual or suppressed trips, and every non-grace finish, go straight to finishTrip.
            if (Strings.equal(trip.state, "grace") && !trip.manual && !Strings.equal(suppressedTripId, trip.id)) {
                if (!Strings.equal(finishingTripId, trip.id)) {
                    finishingTripId = trip.id;
                    Geo.requestDevice(appContext, trip.btAddress, workerHandler, new TripCallback(0, trip));
                }
                scheduleTick();
                return;
            }
            // Cleared so the suppression can't carry over to a later trip.
            suppressedTripId = null;
            finishTrip(trip, ((FinishOutcome) outcome).endAtMs);
            return;
        }
        if (outcome.equals(Decision.REARM)) {
            Log.i("AcmeAuto", "grace re-armed: vehicle moving");
            // graceEndsAt has changed, so the save and the notification are forced past their
            // 5-second throttles.
            saveTrip(trip, true);
            updateNotification(trip, true);
            broadcastStatus(true);
        } else {
            if (!outcome.equals(Decision.KEEP)) {
                // Guards against an outcome that is none of the four handled cases.
                throw new UnknownOutcomeException();
            }
            // KEEP only refreshes the notification, and the throttle in updateNotification limits
            // how often that happens.
            updateNotification(trip, false);
        }
        scheduleTick();
    }

    /**
     * Prefers the in-memory trip while its state is active; otherwise it reads the database, which
     * can still hold an active trip after the process restarts.
     */
    public static Trip activeTrip() {
        Trip cur = currentTrip;
        if (cur != null && ActiveStates.STATES.contains(cur.state)) {
            return cur;
        }
        return tripStore().findActive();
    }

    public static void postCallback(Task task, ResultCallback resultCallback) {
        Handler main = new Handler(Looper.getMainLooper());
        // The task runs on the worker thread, and CallbackRunnable gets the main-thread handler
        // for delivering the result.
        workerHandler.post(new CallbackRunnable(task, main, resultCallback));
    }

    public static void broadcastStatus(boolean force) {
        if (StatusBus.sink != null) {
            long now = SystemClock.elapsedRealtime();
            // buildStatus runs several database queries, so unforced calls are limited to one
            // every 5 seconds.
            if (force || now - lastStatusAtMs >= 5000L) {
                lastStatusAtMs = now;
                Map typeEntry = Collections.singletonMap("type", "status");
                Map status = buildStatus();
                // LinkedHashMap keeps insertion order, so "type" comes first and the status keys
                // follow in buildStatus order.
                LinkedHashMap merged = new LinkedHashMap<>(typeEntry);
                merged.putAll(status);
                StatusBus.send(merged);
            }
        }
    }

    public static void finishTrip(Trip trip, long endAtMs) {
        // Wraps checked exceptions, such as the one MessageDigest.getInstance declares, and
        // rethrows them unchecked through sneakyThrow.
        try {
            long now = System.currentTimeMillis();
            Trip current = currentTrip;
            // Live route distances are copied in only when this is the tracked trip; otherwise the
            // stored distances are used.
            if (Strings.equal(current != null ? current.id : null, trip.id)) {
                RouteTracker tracker = route;
                trip.lastCumDistance = tracker.cum;
                trip.lastMovingDistance = tracker.moving;
            }

            SettingsPayload settings = SettingsStore.load(appContext);
            CarEntry matchedCar;
            if (settings != null) {
                matchedCar = settings.findCar(trip.carId);
            } else {
                matchedCar = null;
            }
            // The start odometer never falls below the car's stored reading; with no matching car
            // the trip's own value is used (max with 0).
            long startOdometer = Math.max(trip.carOdomStart, matchedCar != null ? matchedCar.baseOdometer : 0L);
            // Without settings, trips under 300 m are discarded.
            int minDistanceM = settings != null ? settings.minDistanceM : 300;
            String purposeCode;
            // The purpose from settings overrides the one stored on the trip.
            if (settings != null) {
                purposeCode = settings.purposeCode;
            } else {
                purposeCode = trip.purposeCode;
            }

            // A trip that ended in grace is cut back to the last point where the vehicle was still moving
            if (Strings.equal(trip.state, "grace")) {
                Number graceBest = trip.graceBestDistanceM;
                if (graceBest != null) {
                    double bestDistance = graceBest.doubleValue();
                    // Taking the minimum means the trim can only shorten the trip, never lengthen
                    // it.
                    trip.lastCumDistance = Math.min(trip.lastCumDistance, bestDistance);
                    Double bestLat = trip.graceBestLat;
                    trip.lastLat = bestLat == null ? trip.lastLat : bestLat;
                    Double bestLon = trip.graceBestLon;
                    trip.lastLon = bestLon == null ? trip.lastLon : bestLon;
                }
            }

            long startedAt = trip.startedAt;
            // An end at or before the start becomes the start plus one minute: startedAt 1000 with
            // endAtMs 500 gives endAt 61000.
            trip.endAt = endAtMs <= startedAt ? startedAt + 60000L : endAtMs;
            trip.updatedAt = now;
            trip.graceEndsAt = null;

            double distance = trip.lastCumDistance;
            boolean ok;
            // For example, 250 m with the default minimum of 300 m is discarded.
            if (distance < minDistanceM) {
                trip.state = "discarded";
                ok = false;
            } else {
                trip.carOdomStart = startOdometer;
                // The end odometer is the start plus the rounded kilometres, at least 1, so a trip
                // whose kilometres round to 0 still adds 1.
                trip.carOdomEnd = Math.max(1L, Geo.roundMeters(distance / 1000.0)) + startOdometer;
                trip.purposeCode = purposeCode;
                String btAddress = trip.btAddress;
                String deviceHash = "";
                if (!Strings.isBlank(btAddress)) {
                    // The hash covers the upper-cased address, so different letter case gives the
                    // same hash; the hex text is cut to 32 characters. A blank address leaves the
                    // hash empty.
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    String upper = btAddress.toUpperCase(Locale.US);
                    byte[] bytes = upper.getBytes(Charsets.UTF_8);
                    byte[] hash = digest.digest(bytes);
                    deviceHash = Hex.toHex(hash, "", new ByteFormatter(2), 30).substring(0, 32);
                }
                trip.deviceHash = deviceHash;
                trip.state = "done";
                // A done trip enters the sync queue with its retry count reset.
                trip.syncStatus = "pending";
                trip.attempts = 0;
                ok = true;
            }

            // Runs on both outcomes before anything is stored, so the tick stops and currentTrip
            // is cleared before the final row is written.
            stopTracking();

            if (!ok) {
                Log.i("AcmeAuto", "trip " + trip.id + " too short (" + trip.lastCumDistance + " m), discarded");
                tripStore().update(trip);
                tripStore().finalizeTrip(trip.id);
                broadcastStatus(true);
                return;
            }

            // Places are resolved from the start point and from the last point, which may already
            // be trimmed back to the grace best point.
            trip.startPlace = PlaceResolver.resolvePlace(appContext, trip.startLat, trip.startLon);
            trip.endPlace = PlaceResolver.resolvePlace(appContext, trip.lastLat, trip.lastLon);
            trip.updatedAt = System.currentTimeMillis();
            tripStore().update(trip);
            tripStore().finalizeTrip(trip.id);
            Log.i("AcmeAuto", "trip " + trip.id + " done " + trip.lastCumDistance + " m, " + trip.carOdomStart + "->" + trip.carOdomEnd);

            // Carry the new odometer reading over to the stored car settings
            if (settings != null && matchedCar != null && trip.carOdomEnd > matchedCar.baseOdometer) {
                List cars = settings.cars;
                ArrayList updatedCars = new ArrayList<>(cars.size());
                // Rebuilds the car list in its order; only the entry whose id matches gets the new
                // odometer, and its other fields are copied unchanged.
                for (CarEntry entry : (List<CarEntry>) cars) {
                    long entryId = entry.id;
                    if (entryId == matchedCar.id) {
                        entry = new CarEntry(entryId, entry.carNumber, entry.carName, trip.carOdomEnd, entry.btAddress,
                                entry.btName);
                    }
                    updatedCars.add(entry);
                }
                SettingsStore.save(appContext, new SettingsPayload(settings.enabled, settings.apiOrigin,
                        settings.purposeCode, settings.graceSeconds, settings.minDistanceM, updatedCars));
            }

            // The channels must exist before the result notification is posted.
            TripNotifier.ensureChannels(appContext);
            // Remembers which trip the latest result notification refers to.
            appContext.getApplicationContext().getSharedPreferences("cartax_auto", Context.MODE_PRIVATE).edit()
                    .putString("last_result_trip", trip.id).apply();
            TripNotifier.notifyTripResult(appContext, trip);
            broadcastStatus(true);

            // A failure to schedule is only logged, and the immediate sync request below still
            // runs.
            try {
                TripSync.schedule(appContext);
            } catch (Exception e) {
                Log.e("AcmeAuto", "enqueue", e);
            }
            TripSync.scheduleNow(appContext);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static TripStore tripStore() {
        // Callers that run SQL directly lock on the returned helper, as recover, connect and
        // buildStatus do.
        ProfileHelper factory = TripStore.factory;
        return factory.getDatabase(appContext);
    }

    public static void recover() {
        SQLiteOpenHelper helper = tripStore();
        synchronized (helper) {
            // Rows left in "syncing" by a process that died mid-sync go back to "pending" so they
            // are sent again.
            helper.getWritableDatabase()
                    .execSQL("UPDATE trips SET sync_status='pending' WHERE state='done' AND sync_status='syncing'");
        }
        SQLiteOpenHelper cleanupHelper = tripStore();
        long now = System.currentTimeMillis();
        synchronized (cleanupHelper) {
            SQLiteDatabase db = cleanupHelper.getWritableDatabase();
            // Discarded trips are kept for one day (86400000 ms) and synced ones for 30 days
            // (2592000000 ms), both counted from updated_at_ms.
            db.delete("trips", "state='discarded' AND updated_at_ms<?",
                    new String[]{String.valueOf(now - 86400000L)});
            db.delete("trips", "state='done' AND sync_status='synced' AND updated_at_ms<?",
                    new String[]{String.valueOf(now - 2592000000L)});
        }
        // A trip still active in the database with no running service is resumed; if the service
        // can't start, abortStart discards it.
        if (tripStore().findActive() != null && service == null && !startService()) {
            abortStart();
        }
    }

    public static ConnectOutcome connect(String btAddress, boolean manual, Long carId, Integer graceSeconds) {
        long now = System.currentTimeMillis();
        Trip active = activeTrip();

        if (active != null) {
            // An existing trip only reacts to a manual connect or to its own address. A reconnect
            // while armed clears the disconnect time, and a reconnect in grace resumes recording
            // with all grace fields cleared. IGNORED is returned even when the trip resumed.
            if (manual || btAddress != null && Addresses.matches(active.btAddress, btAddress)) {
                boolean changed = false;
                String state = active.state;
                if (Strings.equal(state, "armed")) {
                    if (active.disconnectAt != null) changed = true;
                    active.disconnectAt = null;
                } else if (Strings.equal(state, "grace")) {
                    active.state = "recording";
                    active.disconnectAt = null;
                    active.graceEndsAt = null;
                    active.graceMaxSpeed = 0.0;
                    active.graceBestDistanceM = null;
                    active.graceBestLat = null;
                    active.graceBestLon = null;
                    active.graceBestAt = null;
                    changed = true;
                }
                if (changed) active.updatedAt = now;
                if (changed) {
                    saveTrip(active, true);
                    updateNotification(active, true);
                    broadcastStatus(true);
                }
                // The start result isn't checked on this path.
                if (service == null) startService();
            }
            return ConnectResults.IGNORED;
        }

        SettingsPayload settings = SettingsStore.load(appContext);
        if (settings == null) {
            // Only manual connects get an error message; automatic ones end silently with IGNORED.
            if (manual) return new ConnectError("not_found", "\uc790\ub3d9 \uae30\ub85d \uc124\uc815\uc774 \uc5c6\uc2b5\ub2c8\ub2e4");
            return ConnectResults.IGNORED;
        }
        // Disabled settings block only automatic connects.
        if (!manual && !settings.enabled) return ConnectResults.IGNORED;

        CarEntry car;
        // A manual connect picks the car with the given id, else the first car with an address,
        // else the first car, else none.
        if (manual) {
            CarEntry found = carId != null ? settings.findCar(carId.longValue()) : null;
            if (found != null) {
                car = found;
            } else {
                CarEntry withAddress = null;
                for (CarEntry entry : (List<CarEntry>) settings.cars) {
                    if (entry.btAddress != null) {
                        withAddress = entry;
                        break;
                    }
                }
                if (withAddress != null) {
                    car = withAddress;
                } else {
                    List cars = settings.cars;
                    car = (CarEntry) (cars.isEmpty() ? null : cars.get(0));
                }
            }
        } else {
            // An automatic connect needs a car whose stored address matches, ignoring case.
            car = null;
            if (btAddress != null && !Strings.isBlank(btAddress)) {
                for (CarEntry entry : (List<CarEntry>) settings.cars) {
                    String addr = entry.btAddress;
                    if (addr != null && addr.equalsIgnoreCase(btAddress)) {
                        car = entry;
                        break;
                    }
                }
            }
        }

        if (car == null) {
            if (manual) return new ConnectError("not_found", "\ucc28\ub7c9\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
            return ConnectResults.IGNORED;
        }

        ApiSession auth = TripNotifier.instance.loadSession(appContext);
        if (auth == null) {
            Log.w("AcmeAuto", "connect ignored: no auth");
            if (manual) return new ConnectError("no_auth", "\ub85c\uadf8\uc778\uc774 \ud544\uc694\ud569\ub2c8\ub2e4");
            return ConnectResults.IGNORED;
        }
        String missing;
        // Fine location is required for every connect, but background location only for automatic
        // ones on Android 10 and later.
        if (!PermissionChecks.isGranted(appContext, "android.permission.ACCESS_FINE_LOCATION")) {
            missing = "fineLocation";
        } else if (!manual && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !PermissionChecks.isGranted(appContext, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
            missing = "backgroundLocation";
        } else {
            missing = null;
        }
        if (missing != null) {
            Log.w("AcmeAuto", "connect ignored: missing ".concat(missing));
            TripNotifier.notifyPermissionNeeded(appContext, "\uc704\uce58 '\ud56d\uc0c1 \ud5c8\uc6a9' \uad8c\ud55c\uc774 \uc5c6\uc5b4 \uae30\ub85d\ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4");
            // Tells listeners which permission was missing.
            StatusBus.send(MapBuilder.of(
                    new Pair("type", "permission_missing"),
                    new Pair("name", missing)));
            if (manual) return new ConnectError("permission_denied", "\uc704\uce58 \uad8c\ud55c\uc774 \ud544\uc694\ud569\ub2c8\ub2e4");
            return ConnectResults.IGNORED;
        }

        if (!manual) {
            // Location services being off only triggers a notice; the trip is still armed.
            if (!PermissionChecks.isLocationEnabled(appContext)) {
                Log.w("AcmeAuto", "connect: location services off");
                TripNotifier.notifyPermissionNeeded(appContext, "\ud734\ub300\ud3f0 \uc704\uce58(GPS)\uac00 \uaebc\uc838 \uc788\uc5b4 \uc6b4\ud589 \uac70\ub9ac\ub97c \uae30\ub85d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
            }
        }

        String id = UUID.randomUUID().toString();
        long userId = auth.userId;
        long carIdValue = car.id;
        String carNumber = car.carNumber;
        String address;
        // Uses the given address, else the car's address, else an empty string, stored
        // upper-cased.
        if (btAddress == null) {
            address = car.btAddress;
            if (address == null) address = "";
        } else {
            address = btAddress;
        }
        String upperCase = address.toUpperCase(Locale.ROOT);
        String carBtName = car.btName;
        String btName = carBtName == null ? "" : carBtName;
        long baseOdometer = car.baseOdometer;
        String purposeCode = settings.purposeCode;
        // Grace time is held between 1 and 900 seconds: a request of 0 becomes 1 and 1200 becomes
        // 900; with null the settings value is used.
        int graceEffective = MathUtils.clamp(graceSeconds != null ? graceSeconds.intValue() : settings.graceSeconds, 1, 900);
        // A new trip starts "armed", with start and end odometer both at the car's base reading
        // and creation and update times set to now.
        Trip trip = new Trip(id, userId, "armed", carIdValue,
                carNumber, upperCase, btName, now, null, null, 0.0,
                0.0, null, null, null,
                null, "", "",
                baseOdometer, baseOdometer, purposeCode, "",
                null, 0, null,
                null, null, now, now,
                graceEffective, null, 0.0, 0,
                manual, false, "", 0,
                null, 0, null, null, null, null);

        SQLiteOpenHelper helper = tripStore();
        synchronized (helper) {
            // insertOrThrow throws on a failed insert, for example a duplicate id, so currentTrip
            // isn't set for a row that wasn't stored.
            helper.getWritableDatabase().insertOrThrow("trips", null, TripStore.toValues(trip));
        }
        currentTrip = trip;
        // A fresh tracker means no distance from an earlier trip carries over.
        route = new RouteTracker();

        Log.i("AcmeAuto", "trip " + id + " armed car=" + car.id + " sim=" + manual);

        // If the service can't start, the trip is saved as discarded and untracked, and the caller
        // gets an "internal" error.
        if (!startService()) {
            trip.state = "discarded";
            trip.lastError = "foreground service not allowed";
            saveTrip(trip, true);
            currentTrip = null;
            TripNotifier.notifyPermissionNeeded(appContext,
                    "\uc704\uce58 '\ud56d\uc0c1 \ud5c8\uc6a9' \uad8c\ud55c\uc774 \uc5c6\uc5b4 \uae30\ub85d\ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4");
            return new ConnectError("internal",
                    "\ubc31\uadf8\ub77c\uc6b4\ub4dc\uc5d0\uc11c \uae30\ub85d\uc744 \uc2dc\uc791\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
        }
        broadcastStatus(true);
        return ConnectResults.OK;
    }

    public static void disconnect(String btAddress, boolean manual) {
        Trip trip = activeTrip();
        if (trip == null) return;
        // An automatic disconnect from another address is ignored; a null address or a manual
        // disconnect is accepted.
        if (!manual && btAddress != null && !Addresses.matches(trip.btAddress, btAddress)) {
            return;
        }
        long now = System.currentTimeMillis();
        String state = trip.state;
        boolean changed = false;
        if (Strings.equal(state, "armed")) {
            // Only the first disconnect time is kept, so the 60-second discard window in
            // evaluateTrip counts from the first disconnect.
            if (trip.disconnectAt == null) {
                trip.disconnectAt = now;
                changed = true;
            }
        } else if (Strings.equal(state, "recording")) {
            trip.state = "grace";
            trip.disconnectAt = now;
            // Grace ends graceSeconds after now: with 120 the end is now plus 120000 ms.
            trip.graceEndsAt = trip.graceSeconds * 1000L + now;
            trip.graceMaxSpeed = 0.0;
            // The best point starts at the disconnect position, so a trip that stops at once is
            // trimmed back to where it was disconnected.
            trip.graceBestDistanceM = trip.lastCumDistance;
            trip.graceBestLat = trip.lastLat;
            trip.graceBestLon = trip.lastLon;
            trip.graceBestAt = now;
            changed = true;
        }
        if (changed) trip.updatedAt = now;

        if (changed) {
            // A new disconnect lifts any earlier suppression of the automatic finish.
            suppressedTripId = null;
            Log.i("AcmeAuto", "trip " + trip.id + " disconnected -> " + trip.state);
            saveTrip(trip, true);
            updateNotification(trip, true);
            broadcastStatus(true);
        }

        // Runs even when nothing changed, so a disconnect also restarts a missing service.
        if (service == null && !startService()) {
            abortStart();
        }
    }

    public static void abortStart() {
        // Reads the trip from the database rather than currentTrip, so it also covers a trip found
        // by recover.
        Trip trip = tripStore().findActive();
        if (trip == null) return;
        trip.state = "discarded";
        trip.lastError = "startForeground failed";
        trip.updatedAt = System.currentTimeMillis();
        tripStore().update(trip);
        tripStore().finalizeTrip(trip.id);
        currentTrip = null;
        TripNotifier.notifyPermissionNeeded(appContext, "\uc704\uce58 '\ud56d\uc0c1 \ud5c8\uc6a9' \uad8c\ud55c\uc774 \uc5c6\uc5b4 \uae30\ub85d\ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4");
        broadcastStatus(true);
    }

    /**
     * The endAt value falls back to updatedAt while the trip is open, distanceKm is at least 1,
     * and long values are narrowed to int.
     */
    public static Map tripToMap(Trip trip) {
        Long endAt = trip.endAt;
        String syncStatus = trip.syncStatus;
        Long drivingId = trip.drivingId;
        Long conflictId = trip.conflictId;
        return MapBuilder.of(
                new Pair("clientTripId", trip.id),
                new Pair("carId", (int) trip.carId),
                new Pair("carNumber", trip.carNumber),
                new Pair("startAt", IsoTime.format(trip.startedAt)),
                new Pair("endAt", IsoTime.format(endAt != null ? endAt.longValue() : trip.updatedAt)),
                new Pair("distanceM", (int) Geo.roundMeters(trip.lastCumDistance)),
                new Pair("distanceKm", (int) Math.max(1L, Geo.roundMeters(trip.lastCumDistance / 1000.0))),
                new Pair("startOdometer", (int) trip.carOdomStart),
                new Pair("endOdometer", (int) trip.carOdomEnd),
                new Pair("purposeCode", trip.purposeCode),
                new Pair("memo", trip.memo),
                new Pair("startPlace", trip.startPlace),
                new Pair("endPlace", trip.endPlace),
                new Pair("status", syncStatus == null ? "pending" : syncStatus),
                new Pair("attempts", trip.attempts),
                new Pair("lastError", trip.lastError),
                new Pair("drivingId", drivingId != null ? Integer.valueOf((int) drivingId.longValue()) : null),
                new Pair("conflictId", conflictId != null ? Integer.valueOf((int) conflictId.longValue()) : null),
                new Pair("updatedAt", IsoTime.format(trip.updatedAt)));
    }

    public static void saveTrip(Trip trip, boolean force) {
        long now = SystemClock.elapsedRealtime();
        // An unforced call within 5 s of the last save is dropped entirely, leaving updatedAt
        // unchanged.
        if (!force && now - lastSaveAtMs < 5000L) return;
        lastSaveAtMs = now;
        trip.updatedAt = System.currentTimeMillis();
        tripStore().update(trip);
    }

    public static void postTask(Task task) {
        // The task runs on the worker thread, in order with ticks.
        workerHandler.post(new IndexedRunnable(5, task));
    }

    public static void updateNotification(Trip trip, boolean force) {
        // Without a running service there is no foreground notification to update.
        if (service == null) return;
        long now = SystemClock.elapsedRealtime();
        String state = trip.state;

        // In grace the notification shows the remaining minutes, rounded up
        Object minutesLeft;
        if (Strings.equal(state, "grace")) {
            Long graceEndsAt = trip.graceEndsAt;
            // Rounds the remaining time up to whole minutes: 61000 ms left gives (61000 + 59999) /
            // 60000 = 2, and 1 ms gives 1.
            minutesLeft = ((graceEndsAt != null ? graceEndsAt.longValue() : 0L) - System.currentTimeMillis() + 59999L) / 60000L;
        } else {
            minutesLeft = "";
        }

        // For example "grace2", or "recording" followed by an empty string.
        String stateKey = state + minutesLeft;
        // An unchanged key within 5 s is skipped.
        if (!force && stateKey.equals(lastNotifyState) && now - lastNotifyAtMs < 5000L) return;
        // Outside recording, an unchanged key is skipped at any age; only a recording trip repeats
        // the same notification, at most every 5 s.
        if (!force && !Strings.equal(trip.state, "recording")
                && stateKey.equals(lastNotifyState)) return;

        lastNotifyAtMs = now;
        lastNotifyState = stateKey;

        Notification notification = TripNotifier.buildTripNotification(appContext, trip);
        try {
            // Fixed id 100, so each post replaces the previous trip notification.
            new NotificationPoster(appContext).post(100, notification);
        } catch (SecurityException ignored) {
            // notification permission not granted
        }
    }

    public static boolean startService() {
        try {
            // requireNonNull throws when init hasn't run, and the catch below turns that into
            // false.
            Intent intent = new Intent(Objects.requireNonNull(appContext), TripRecordingService.class);
            // Android 8 and later require the foreground start path for a service started from the
            // background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.startForeground(appContext, intent);
            } else {
                appContext.startService(intent);
            }
            // Returns false on any exception, which callers treat as a failed start and answer by
            // discarding the trip.
            return true;
        } catch (Exception e) {
            Log.e("AcmeAuto", "startForegroundService failed", e);
            return false;
        }
    }

    public static void scheduleTick() {
        // A second call while a tick is pending does nothing, so ticks never stack up.
        if (tickScheduled) return;
        tickScheduled = true;
        workerHandler.postDelayed(tickTask, 1000L);
    }

    public static Map buildStatus() {
        SettingsPayload settings = SettingsStore.load(appContext);
        Trip trip = activeTrip();
        CarEntry car;
        if (trip != null && settings != null) {
            car = settings.findCar(trip.carId);
        } else {
            car = null;
        }
        String state;
        // No active trip, or a trip without a state, reports "idle".
        if (trip == null || (state = trip.state) == null) {
            state = "idle";
        }
        Boolean enabled = settings != null ? settings.enabled : false;
        Integer carId = trip != null ? Integer.valueOf((int) trip.carId) : null;
        String carNumber = trip != null ? trip.carNumber : null;
        String btAddress;
        if (trip == null || (btAddress = trip.btAddress) == null || btAddress.length() == 0) {
            btAddress = null;
        }
        // Prefer the name seen on the trip, else the one stored for the car
        String btName = trip != null ? trip.btName : null;
        if (btName != null && btName.length() == 0) {
            btName = null;
        }
        if (btName == null) {
            btName = car != null ? car.btName : null;
        }
        String startedAt = trip != null ? IsoTime.format(trip.startedAt) : null;
        // Uses the live route distance when the active trip is the tracked object itself,
        // otherwise the stored distance; the cast cuts off fractions of a metre.
        Integer distanceM = (int) (long) (trip != null ? currentTrip == trip ? route.cum : trip.lastCumDistance : 0.0);
        String lastFixAt;
        Number lastFix;
        if (trip != null && (lastFix = trip.lastFixAt) != null) {
            lastFixAt = IsoTime.format(lastFix.longValue());
        } else {
            lastFixAt = null;
        }
        Integer pointCount = trip != null ? trip.pointCount : 0;
        String graceEndsAt = null;
        if (trip != null) {
            Long graceEnd = trip.graceEndsAt;
            if (graceEnd != null && Strings.equal(trip.state, "grace")) {
                graceEndsAt = IsoTime.format(graceEnd.longValue());
            }
        }

        TripStore store = tripStore();
        Trip lastDone;
        synchronized (store) {
            // The latest done trip by end time is shown as lastTrip.
            lastDone = store.queryTrip("SELECT * FROM trips WHERE state='done' ORDER BY ended_at_ms DESC LIMIT 1");
        }
        Map lastTrip = lastDone != null ? tripToMap(lastDone) : null;
        int pending = tripStore().countBySyncStatus("pending");
        // Trips being sent count as pending, and auth failures count as failed.
        Integer pendingCount = tripStore().countBySyncStatus("syncing") + pending;
        Integer conflictCount = tripStore().countBySyncStatus("conflict");
        int failed = tripStore().countBySyncStatus("failed");
        Integer failedCount = tripStore().countBySyncStatus("auth") + failed;
        Boolean authPresent = TripNotifier.instance.loadSession(appContext) != null;

        return MapBuilder.of(
                new Pair("state", state),
                new Pair("enabled", enabled),
                new Pair("carId", carId),
                new Pair("carNumber", carNumber),
                new Pair("btAddress", btAddress),
                new Pair("btName", btName),
                new Pair("startedAt", startedAt),
                new Pair("distanceM", distanceM),
                new Pair("lastFixAt", lastFixAt),
                new Pair("pointCount", pointCount),
                new Pair("graceEndsAt", graceEndsAt),
                new Pair("lastTrip", lastTrip),
                new Pair("pendingCount", pendingCount),
                new Pair("conflictCount", conflictCount),
                new Pair("failedCount", failedCount),
                new Pair("authPresent", authPresent));
    }

    public static void stopTracking() {
        // The tick is cancelled and its flag cleared first, so no tick runs on a trip that is
        // being cleared.
        workerHandler.removeCallbacks(tickTask);
        tickScheduled = false;

        // The service is captured before the shared state is reset, so the code below still works
        // on it.
        TripRecordingService recordingService = service;
        currentTrip = null;
        route = new RouteTracker();

        if (recordingService != null) {
            recordingService.stopRecording();
            try {
                PowerManager.WakeLock wakeLock = recordingService.wakeLock;
                // The wake lock is released only while held, and any exception during release is
                // ignored.
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Exception ignored) {
                // the wake lock may already be released
            }
            recordingService.wakeLock = null;
        }
        // The stopping flag makes sure the stop task is posted to the service only once.
        if (recordingService != null && !recordingService.stopping) {
            recordingService.stopping = true;
            recordingService.handler.post(new IndexedRunnable(6, recordingService));
        }
    }

    public final void init(Context context) {
        // Double-checked locking on the volatile appContext: the first call wins, and later calls
        // do nothing even with another context.
        if (appContext != null) return;
        synchronized (this) {
            if (appContext == null) {
                appContext = context.getApplicationContext();
                // Once per process: repair what the last process left behind.
                postTask(() -> {
                    // Recovery runs on the worker thread so the database work stays off the
                    // caller's thread.
                    recover();
                    return null;
                });
                Context applicationContext = context.getApplicationContext();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager manager = applicationContext.getSystemService(NotificationManager.class);
                    if (manager != null) {
                        Channels.beginChannelSetup();
                        // The trip channel has low importance, no badge and no sound; the result
                        // channel gets its own settings.
                        NotificationChannel channel = Channels.tripChannel();
                        Channels.applyLowImportance(channel);
                        Channels.disableBadge(channel);
                        Channels.disableSound(channel);
                        manager.createNotificationChannel(channel);
                        Channels.beginChannelSetup();
                        manager.createNotificationChannel(Channels.resultChannel());
                    }
                }
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so the original throwable is rethrown
        // unchanged; the RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
