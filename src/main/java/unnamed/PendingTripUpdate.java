/*
 * A Task that edits the descriptive fields of a finished trip and saves it.
 */
package unnamed;

/**
 * updatePendingTrip: the non-null fields replace the finished trip's own.
 */
public final class PendingTripUpdate implements Task {
    public final String clientTripId;
    public final String purposeCode;
    public final String memo;
    public final String startPlace;
    public final String endPlace;

    public PendingTripUpdate(String clientTripId, String purposeCode, String memo, String startPlace, String endPlace) {
        this.clientTripId = clientTripId;
        this.purposeCode = purposeCode;
        this.memo = memo;
        this.startPlace = startPlace;
        this.endPlace = endPlace;
    }

    @Override
    public Object run() {
        Trip trip = TripIdAction.findDone(clientTripId);
        // A trip that cannot be found returns TripIdAction's not-found result instead of throwing.
        if (trip == null) {
            return TripIdAction.notFound(clientTripId);
        }
        // A null field means leave it as it is, so this update cannot set a field to null; an
        // empty string does replace the value.
        if (purposeCode != null) trip.purposeCode = purposeCode;
        if (memo != null) trip.memo = memo;
        if (startPlace != null) trip.startPlace = startPlace;
        if (endPlace != null) trip.endPlace = endPlace;
        // updatedAt is stamped even when every field was null and nothing changed.
        trip.updatedAt = System.currentTimeMillis();
        // The trip is saved after the edits so the store receives them; the returned map is built
        // from the same edited object.
        TripController.tripStore().update(trip);
        return TripController.tripToMap(trip);
    }
}
