/*
 * Records, for each location fix, whether it was rejected and which route segments it added.
 */
package unnamed;

import java.util.List;

/**
 * What became of one fix: the reason it was not accepted (null when it was) and the segments it
 * added to the route (empty when rejected or held).
 */
public final class FilterResult {
    public final String reason;
    public final List<Segment> segments;

    public FilterResult(String reason, List<Segment> segments) {
        this.reason = reason;
        this.segments = segments;
    }
}
