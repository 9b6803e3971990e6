/*
 * Looks up a finished trip by its client id and either uploads it or deletes it; a missing id
 * yields a ConnectError value rather than an exception.
 */
package unnamed;

/**
 * kind 0 deletePendingTrip, 1 forceSyncTrip, on a finished trip.
 */
public final class TripIdAction implements Task {
    public final String clientTripId;
    public final int kind;

    public TripIdAction(String clientTripId, int kind) {
        this.clientTripId = clientTripId;
        this.kind = kind;
    }

    /**
     * The finished trip with this id, or null.
     */
    public static Trip findDone(String clientTripId) {
        // Only trips in state done match, so an active trip is reported as not found.
        return TripController.tripStore().queryTrip("SELECT * FROM trips WHERE client_trip_id=? AND state='done'",
                clientTripId);
    }

    public static ConnectError notFound(String clientTripId) {
        return new ConnectError("not_found", "운행 기록을 찾을 수 없습니다: " + clientTripId);
    }

    @Override
    public Object run() {
        Trip trip = findDone(clientTripId);
        if (trip == null) {
            return notFound(clientTripId);
        }
        // The returned map is built after upload returns, from the same Trip object.
        if (kind == 1) {
            TripSync.upload(TripController.appContext, trip);
            return TripController.tripToMap(trip);
        }
        // The row and its points are deleted under the store's lock, the same lock its
        // synchronized methods take. Any kind other than 1 deletes.
        TripStore store = TripController.tripStore();
        synchronized (store) {
            store.getWritableDatabase().delete("trips", "client_trip_id=?", new String[]{clientTripId});
            store.finalizeTrip(clientTripId);
        }
        TripController.broadcastStatus(true);
        return Boolean.TRUE;
    }
}
