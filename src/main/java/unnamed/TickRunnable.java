/*
 * Posted once per scheduled tick; it reschedules nothing itself and relies on evaluateTrip to do
 * so.
 */
package unnamed;

/**
 * The 1 s tick of the recording service (TripController.scheduleTick).
 */
public final class TickRunnable implements Runnable {
    @Override
    public void run() {
        // Cleared first, so that evaluateTrip can schedule the next tick.
        TripController.tickScheduled = false;
        TripController.evaluateTrip();
    }
}
