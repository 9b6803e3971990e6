/*
 * Runs one trip command on the worker and returns its result: a Boolean, the status from
 * buildStatus, or a list of trip maps.
 */
package unnamed;

import java.util.ArrayList;

/**
 * kind 0 simulateDisconnect, 1 stopRecordingNow, 2 getStatus, 3 listPendingTrips.
 */
public final class TripAction implements Task {
    public final int kind;

    public TripAction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object run() {
        switch (kind) {
            case 0:
                TripController.disconnect(null, true);
                return Boolean.TRUE;
            case 1: {
                // finishTrip discards a trip below the minimum distance.
                Trip trip = TripController.activeTrip();
                if (trip == null) {
                    // FALSE tells the caller there was no active trip to stop.
                    return Boolean.FALSE;
                }
                TripController.finishTrip(trip, System.currentTimeMillis());
                return Boolean.TRUE;
            }
            case 2:
                return TripController.buildStatus();
            // Any kind other than 0 to 2 takes this branch. Rows with NULL sync_status are
            // excluded too, since NULL <> ? is not true in SQL.
            default: {
                ArrayList trips = new ArrayList<>();
                for (Trip trip : TripController.tripStore().queryTrips(
                        "SELECT * FROM trips WHERE state='done' AND sync_status<>? ORDER BY ended_at_ms DESC", "synced")) {
                    trips.add(TripController.tripToMap(trip));
                }
                return trips;
            }
        }
    }
}
