/*
 * Immutable value passed to TripStore.insertPoint, which writes each field to one points column,
 * storing a null speed as SQL NULL and mock as 0 or 1.
 */
package unnamed;

/**
 * One location fix: wall-clock time, position, accuracy in m, reported speed in m/s (null when the
 * fix has none), provider, and whether it is a mock fix that the trip does not allow.
 */
public final class TrackPoint {
    public final long timeMs;
    public final double latitude;
    public final double longitude;
    public final float accuracy;
    /**
     * Boxed so that a fix without a speed is null rather than 0.
     */
    public final Float speed;
    public final String provider;
    public final boolean mock;

    public TrackPoint(long timeMs, double latitude, double longitude, float accuracy, Float speed, String provider,
            boolean mock) {
        this.timeMs = timeMs;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.speed = speed;
        this.provider = provider;
        this.mock = mock;
    }
}
