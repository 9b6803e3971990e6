package unnamed;

import java.time.Instant;

public final class IsoTime {
    /**
     * Wall-clock ms as an ISO-8601 UTC instant, e.g. 2026-12-15T10:00:00Z.
     */
    public static String format(long epochMs) {
        return Instant.ofEpochMilli(epochMs).toString();
    }
}
