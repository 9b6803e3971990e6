/*
 * Filters location fixes into a route and keeps its running totals. accept judges each fix against
 * lastPoint: not newer, within accuracy, too fast, or a plain step. Only plain steps and the very
 * first fix go through segment, which alone adds distance and counts fixes. The fields are public
 * and shared with TripLocationListener, which handles jumpAnchor and suspectBuffer.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The accepted route of the current trip: its first and last accepted fixes, the total distance
 * (cum), the part of it covered at moving speed (moving) and the number of accepted fixes. A fix
 * that could only be reached faster than MAX_SPEED becomes jumpAnchor; TripLocationListener then
 * holds the next fixes in suspectBuffer until they confirm or cancel the jump.
 */
public final class RouteTracker {
    /** 50 m/s (180 km/h): anything faster is taken for a position jump, not driving. */
    public static final double MAX_SPEED = 50.0;
    /** Below 1 m/s a step is drift while standing; it counts in cum but not in moving. */
    public static final double MOVING_SPEED = 1.0;

    public TrackPoint firstPoint;
    public TrackPoint lastPoint;
    public TrackPoint jumpAnchor;
    public final ArrayList<TrackPoint> suspectBuffer = new ArrayList<>();
    public double cum;
    public double moving;
    public int acceptedPoints;

    /**
     * Accepts a fix as the next step from lastPoint, or rejects it ("time" when it is not newer,
     * "jitter" when it lies within its own accuracy of lastPoint and is no sharper), or holds it as
     * a suspected jump ("jump"). A sharper fix within that radius replaces lastPoint without
     * adding distance.
     */
    public FilterResult accept(TrackPoint point) {
        TrackPoint last = lastPoint;
        if (last == null) {
            // The first fix has nothing to measure from, so it becomes both the start and the last
            // point, with zero distance, and counts as one accepted fix.
            return new FilterResult(null, Collections.singletonList(segment(point, point, 0.0, 0.0)));
        }
        double seconds = (point.timeMs - last.timeMs) / 1000.0;
        // Equal or older timestamps are rejected, which also keeps the speed division below from
        // dividing by zero.
        if (seconds <= 0.0) {
            return RouteFilter.reject("time");
        }
        double meters = GeoMath.distanceMeters(last.latitude, last.longitude, point.latitude, point.longitude);
        // Example: when the last fix has accuracy 10 m, a fix 15 m away with accuracy 20 m is
        // jitter; when the last fix has accuracy 30 m, that same fix replaces it.
        if (meters < point.accuracy) {
            if (point.accuracy >= last.accuracy) {
                return RouteFilter.reject("jitter");
            }
            lastPoint = point;
            // The route start moves as well when the replaced fix was the start, so firstPoint
            // never stays on a dropped fix.
            if (firstPoint == last) {
                firstPoint = point;
            }
            // A replacement adds no distance and leaves acceptedPoints unchanged.
            return new FilterResult(null, Collections.singletonList(new Segment(point, last, 0.0)));
        }
        double speed = meters / seconds;
        // 600 m in 10 s is 60 m/s, which is a jump; lastPoint stays where it was, so the next fix
        // is measured from the fix before the jump.
        if (speed > MAX_SPEED) {
            jumpAnchor = point;
            return RouteFilter.reject("jump");
        }
        // 100 m in 10 s is 10 m/s, so both cum and moving grow by 100.
        return new FilterResult(null, Collections.singletonList(segment(last, point, meters, speed)));
    }

    /**
     * Counts the step from `from` to `to` (meters, at speed m/s) as driven and makes `to` the last
     * accepted fix; the first step of a route starts it.
     */
    public Segment segment(TrackPoint from, TrackPoint to, double meters, double speed) {
        if (firstPoint == null) {
            firstPoint = from;
        }
        cum += meters;
        // A step of 5 m in 10 s (0.5 m/s) adds to cum only.
        if (speed >= MOVING_SPEED) {
            moving += meters;
        }
        lastPoint = to;
        acceptedPoints++;
        return new Segment(to, null, speed);
    }
}
