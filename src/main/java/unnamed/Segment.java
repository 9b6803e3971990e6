/*
 * An immutable record of one accepted route step that RouteTracker hands back in a FilterResult;
 * the first fix of a route is a step of speed 0.
 */
package unnamed;

/**
 * One accepted step of the route: the fix it reaches, the fix it replaced (no longer accepted;
 * null for a plain step) and the speed in m/s that the step took.
 */
public final class Segment {
    public final TrackPoint point;
    public final TrackPoint droppedPoint;
    public final double speed;

    public Segment(TrackPoint point, TrackPoint droppedPoint, double speed) {
        this.point = point;
        this.droppedPoint = droppedPoint;
        this.speed = speed;
    }
}
