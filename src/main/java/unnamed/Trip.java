/*
 * Mutable record of a trip. Its fields are updated in place and written back whole by
 * TripStore.update, and TripStore.fromCursor rebuilds it from a row. Boxed fields are nullable and
 * map to SQL NULL, while primitives always hold a value.
 */
package unnamed;

/**
 * One recorded trip, as TripController, TripLocationListener and TripNotifier read it and as
 * TripStore keeps it (one column per field). Times are wall-clock ms.
 */
public final class Trip {
    /**
     * Primary key client_trip_id; TripIdAction looks trips up by it.
     */
    public String id;
    public long userId;
    /**
     * Compared as a string with values such as "done" and "grace", so TripStore queries and
     * TripCallback depend on its exact spelling.
     */
    public String state;
    public long carId;
    public String carNumber;
    public String btAddress;
    public String btName;
    public long startedAt;
    /**
     * Null until the trip ends; the pending-trip list sorts by it, newest first.
     */
    public Long endAt;
    public Long disconnectAt;
    /**
     * Distances in metres, stored in cum_distance_m and moving_distance_m.
     */
    public double lastCumDistance;
    public double lastMovingDistance;
    public Double startLat;
    public Double startLon;
    public Double lastLat;
    public Double lastLon;
    public String startPlace;
    public String endPlace;
    public long carOdomStart;
    public long carOdomEnd;
    public String purposeCode;
    public String memo;
    /**
     * Trips whose value is "synced" drop out of the pending list; NULL also drops out there,
     * because NULL <> 'synced' is not true in SQL.
     */
    public String syncStatus;
    public int attempts;
    public String lastError;
    public Long drivingId;
    public Long conflictId;
    public long stateChangedAt;
    public long updatedAt;
    /**
     * Stored in grace_s.
     */
    public int graceSeconds;
    public Long graceEndsAt;
    /**
     * Stored in the grace_speed_avg column.
     */
    public double graceMaxSpeed;
    public int fastStreak;
    /**
     * Stored as 1 or 0 and read back as != 0.
     */
    public boolean manual;
    public boolean allowMock;
    public String deviceHash;
    public int sampleCount;
    public Long lastFixAt;
    public int pointCount;
    public Double graceBestDistanceM;
    public Double graceBestLat;
    public Double graceBestLon;
    public Long graceBestAt;

    /**
     * Argument order matches the column order of the trips table, which TripStore.fromCursor
     * relies on when it passes cursor columns 0 to 42 by position.
     */
    public Trip(String id, long userId, String state, long carId, String carNumber,
            String btAddress, String btName, long startedAt, Long endAt, Long disconnectAt,
            double lastCumDistance, double lastMovingDistance, Double startLat, Double startLon,
            Double lastLat, Double lastLon, String startPlace, String endPlace, long carOdomStart,
            long carOdomEnd, String purposeCode, String memo, String syncStatus, int attempts,
            String lastError, Long drivingId, Long conflictId, long stateChangedAt, long updatedAt,
            int graceSeconds, Long graceEndsAt, double graceMaxSpeed, int fastStreak, boolean manual,
            boolean allowMock, String deviceHash, int sampleCount, Long lastFixAt, int pointCount,
            Double graceBestDistanceM, Double graceBestLat, Double graceBestLon, Long graceBestAt) {
        this.id = id;
        this.userId = userId;
        this.state = state;
        this.carId = carId;
        this.carNumber = carNumber;
        this.btAddress = btAddress;
        this.btName = btName;
        this.startedAt = startedAt;
        this.endAt = endAt;
        this.disconnectAt = disconnectAt;
        this.lastCumDistance = lastCumDistance;
        this.lastMovingDistance = lastMovingDistance;
        this.startLat = startLat;
        this.startLon = startLon;
        this.lastLat = lastLat;
        this.lastLon = lastLon;
        this.startPlace = startPlace;
        this.endPlace = endPlace;
        this.carOdomStart = carOdomStart;
        this.carOdomEnd = carOdomEnd;
        this.purposeCode = purposeCode;
        this.memo = memo;
        this.syncStatus = syncStatus;
        this.attempts = attempts;
        this.lastError = lastError;
        this.drivingId = drivingId;
        this.conflictId = conflictId;
        this.stateChangedAt = stateChangedAt;
        this.updatedAt = updatedAt;
        this.graceSeconds = graceSeconds;
        this.graceEndsAt = graceEndsAt;
        this.graceMaxSpeed = graceMaxSpeed;
        this.fastStreak = fastStreak;
        this.manual = manual;
        this.allowMock = allowMock;
        this.deviceHash = deviceHash;
        this.sampleCount = sampleCount;
        this.lastFixAt = lastFixAt;
        this.pointCount = pointCount;
        this.graceBestDistanceM = graceBestDistanceM;
        this.graceBestLat = graceBestLat;
        this.graceBestLon = graceBestLon;
        this.graceBestAt = graceBestAt;
    }
}
