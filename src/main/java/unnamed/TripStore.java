/*
 * SQLite storage for trips and their fixes. Trip objects are built only in queryTrips, which turns
 * each row of a SELECT * into a Trip by column position; they are written back through update and
 * toValues. Fixes are appended by insertPoint and removed together by finalizeTrip. Every database
 * method is synchronized on the helper, so callers that need several statements to run together,
 * like TripIdAction's delete, lock the same object.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The trip database: a trips table with a column per Trip field, keyed by the trip id, and the
 * points table that holds every fix of a trip until it is finalized. Callers lock on the helper
 * around writes; the methods here do too.
 */
public final class TripStore extends SQLiteOpenHelper {
    public static TripStore instance;
    public static final ProfileHelper factory = new ProfileHelper(0);

    public TripStore(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here is the contract for fromCursor and the Trip constructor: adding or
        // moving a column means changing both, and trip queries must keep SELECT *.
        db.execSQL("CREATE TABLE trips (client_trip_id TEXT PRIMARY KEY, user_id INTEGER, state TEXT, car_id INTEGER,"
                + " car_number TEXT, bt_address TEXT, bt_name TEXT, started_at_ms INTEGER, ended_at_ms INTEGER,"
                + " disconnect_at_ms INTEGER, cum_distance_m REAL, moving_distance_m REAL, start_lat REAL,"
                + " start_lon REAL, last_lat REAL, last_lon REAL, start_place TEXT, end_place TEXT,"
                + " odom_start INTEGER, odom_end INTEGER, purpose_code TEXT, memo TEXT, sync_status TEXT,"
                + " attempts INTEGER, last_error TEXT, driving_id INTEGER, conflict_id INTEGER,"
                + " state_changed_at_ms INTEGER, updated_at_ms INTEGER, grace_s INTEGER, grace_ends_at_ms INTEGER,"
                + " grace_speed_avg REAL, fast_streak INTEGER, manual INTEGER, allow_mock INTEGER, device_hash TEXT,"
                + " sample_count INTEGER, last_fix_at_ms INTEGER, point_count INTEGER, grace_best_distance_m REAL,"
                + " grace_best_lat REAL, grace_best_lon REAL, grace_best_at_ms INTEGER)");
        // No key or index: rows belong to a trip only through client_trip_id, which finalizeTrip
        // deletes by, and mock and accepted hold 0 or 1.
        db.execSQL("CREATE TABLE points (client_trip_id TEXT, t_ms INTEGER, lat REAL, lon REAL, accuracy REAL,"
                + " speed REAL, provider TEXT, mock INTEGER, accepted INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change rebuilds both tables empty, discarding every stored trip and point.
        db.execSQL("DROP TABLE IF EXISTS trips");
        db.execSQL("DROP TABLE IF EXISTS points");
        onCreate(db);
    }

    /**
     * Maps every Trip field to its column; Boolean fields become 1 or 0 and null boxed values
     * become SQL NULL. update uses the whole result, so every column is rewritten each time.
     */
    public static ContentValues toValues(Trip trip) {
        ContentValues v = new ContentValues();
        v.put("client_trip_id", trip.id);
        v.put("user_id", trip.userId);
        v.put("state", trip.state);
        v.put("car_id", trip.carId);
        v.put("car_number", trip.carNumber);
        v.put("bt_address", trip.btAddress);
        v.put("bt_name", trip.btName);
        v.put("started_at_ms", trip.startedAt);
        v.put("ended_at_ms", trip.endAt);
        v.put("disconnect_at_ms", trip.disconnectAt);
        v.put("cum_distance_m", trip.lastCumDistance);
        v.put("moving_distance_m", trip.lastMovingDistance);
        v.put("start_lat", trip.startLat);
        v.put("start_lon", trip.startLon);
        v.put("last_lat", trip.lastLat);
        v.put("last_lon", trip.lastLon);
        v.put("start_place", trip.startPlace);
        v.put("end_place", trip.endPlace);
        v.put("odom_start", trip.carOdomStart);
        v.put("odom_end", trip.carOdomEnd);
        v.put("purpose_code", trip.purposeCode);
        v.put("memo", trip.memo);
        v.put("sync_status", trip.syncStatus);
        v.put("attempts", trip.attempts);
        v.put("last_error", trip.lastError);
        v.put("driving_id", trip.drivingId);
        v.put("conflict_id", trip.conflictId);
        v.put("state_changed_at_ms", trip.stateChangedAt);
        v.put("updated_at_ms", trip.updatedAt);
        v.put("grace_s", trip.graceSeconds);
        v.put("grace_ends_at_ms", trip.graceEndsAt);
        // graceMaxSpeed goes to the grace_speed_avg column, and fromCursor reads column 31 back
        // into it.
        v.put("grace_speed_avg", trip.graceMaxSpeed);
        v.put("fast_streak", trip.fastStreak);
        v.put("manual", trip.manual);
        v.put("allow_mock", trip.allowMock);
        v.put("device_hash", trip.deviceHash);
        v.put("sample_count", trip.sampleCount);
        v.put("last_fix_at_ms", trip.lastFixAt);
        v.put("point_count", trip.pointCount);
        v.put("grace_best_distance_m", trip.graceBestDistanceM);
        v.put("grace_best_lat", trip.graceBestLat);
        v.put("grace_best_lon", trip.graceBestLon);
        v.put("grace_best_at_ms", trip.graceBestAt);
        return v;
    }

    /**
     * Reads by position, so it needs rows from SELECT * on trips in table order. Nullable columns
     * go through longOrNull or doubleOrNull so that NULL stays null instead of becoming a number.
     */
    private static Trip fromCursor(Cursor c) {
        return new Trip(c.getString(0), c.getLong(1), c.getString(2), c.getLong(3), c.getString(4), c.getString(5),
                c.getString(6), c.getLong(7), longOrNull(c, 8), longOrNull(c, 9), c.getDouble(10), c.getDouble(11),
                doubleOrNull(c, 12), doubleOrNull(c, 13), doubleOrNull(c, 14), doubleOrNull(c, 15), c.getString(16),
                c.getString(17), c.getLong(18), c.getLong(19), c.getString(20), c.getString(21), c.getString(22),
                c.getInt(23), c.getString(24), longOrNull(c, 25), longOrNull(c, 26), c.getLong(27), c.getLong(28),
                c.getInt(29), longOrNull(c, 30), c.getDouble(31), c.getInt(32), c.getInt(33) != 0, c.getInt(34) != 0,
                c.getString(35), c.getInt(36), longOrNull(c, 37), c.getInt(38), doubleOrNull(c, 39),
                doubleOrNull(c, 40), doubleOrNull(c, 41), longOrNull(c, 42));
    }

    /**
     * Checks isNull first, so a NULL column becomes null rather than a number.
     */
    private static Long longOrNull(Cursor c, int column) {
        return c.isNull(column) ? null : c.getLong(column);
    }

    private static Double doubleOrNull(Cursor c, int column) {
        return c.isNull(column) ? null : c.getDouble(column);
    }

    /**
     * Overwrites the whole row by id; if no row has that id, nothing is written, because update
     * never inserts.
     */
    public synchronized void update(Trip trip) {
        getWritableDatabase().update("trips", toValues(trip), "client_trip_id=?", new String[]{trip.id});
    }

    /**
     * A finished or discarded trip no longer needs its fixes; recover() deletes old trips only,
     * so the points go here.
     */
    public synchronized void finalizeTrip(String id) {
        getWritableDatabase().delete("points", "client_trip_id=?", new String[]{id});
    }

    /**
     * The newest trip in an active state.
     */
    public Trip findActive() {
        // The query has three placeholders, so ActiveStates.STATES must supply exactly three
        // states; the latest start wins.
        return queryTrip("SELECT * FROM trips WHERE state IN (?, ?, ?) ORDER BY started_at_ms DESC LIMIT 1",
                ActiveStates.STATES.toArray(new String[0]));
    }

    /**
     * Runs the full query and keeps the first row, so the SQL's ORDER BY decides which trip comes
     * back; no rows gives null.
     */
    public Trip queryTrip(String sql, String... args) {
        List<Trip> trips = queryTrips(sql, args);
        return trips.isEmpty() ? null : trips.get(0);
    }

    /**
     * Synchronized with the writers, so a read never interleaves with a write through this helper;
     * the cursor is closed even when fromCursor throws.
     */
    public synchronized List<Trip> queryTrips(String sql, String... args) {
        ArrayList<Trip> trips = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                trips.add(fromCursor(c));
            }
        }
        return trips;
    }

    public synchronized int countBySyncStatus(String status) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM trips WHERE sync_status=?",
                new String[]{status})) {
            // COUNT(*) always yields one row, and the 0 fallback covers a cursor with none.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * Appends one fix row for the trip id; nothing checks that a trip with that id exists.
     */
    public synchronized void insertPoint(String id, TrackPoint point, boolean accepted) {
        ContentValues v = new ContentValues();
        v.put("client_trip_id", id);
        v.put("t_ms", point.timeMs);
        v.put("lat", point.latitude);
        v.put("lon", point.longitude);
        v.put("accuracy", point.accuracy);
        v.put("speed", point.speed);
        v.put("provider", point.provider);
        v.put("mock", point.mock);
        v.put("accepted", accepted);
        getWritableDatabase().insert("points", null, v);
    }
}
