/*
 * onDevice clears the pending-query marker first, then acts only if the same trip object is still
 * current and still in grace.
 */
package unnamed;

/**
 * Acts on an answer about a trip, on the worker. Kind 0 (the only one) takes Geo.requestDevice's
 * answer at the end of an automatic trip's grace: still connected resumes recording as a
 * reconnect would; gone or unknown marks the trip in suppressedTripId, so that the next tick
 * finishes it.
 */
public final class TripCallback {
    public final int kind;
    public final Trip trip;

    public TripCallback(int kind, Trip trip) {
        this.kind = kind;
        this.trip = trip;
    }

    /**
     * connected is TRUE, FALSE, or null when it could not be told.
     */
    public void onDevice(Boolean connected) {
        // Answered: a later end of grace for this trip asks again.
        if (Strings.equal(TripController.finishingTripId, trip.id)) {
            TripController.finishingTripId = null;
        }
        // The trip may have been reconnected or finished in the meantime.
        if (TripController.currentTrip != trip || !Strings.equal(trip.state, "grace")) {
            return;
        }
        // A null answer fails Boolean.TRUE.equals, so an unknown answer is treated like a
        // disconnect.
        if (Boolean.TRUE.equals(connected)) {
            TripController.connect(trip.btAddress, false, null, null);
        } else {
            TripController.suppressedTripId = trip.id;
        }
    }
}
