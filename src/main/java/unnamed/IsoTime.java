/*
 * Formats wall-clock milliseconds as an ISO-8601 UTC timestamp without using java.time.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class IsoTime {
    /**
     * Wall-clock ms as an ISO-8601 UTC instant, e.g. 2026-12-15T10:00:00Z, with the milliseconds
     * only when there are any (the form of Instant.toString; java.time comes only with API 26, and
     * the app runs from API 23).
     */
    public static String format(long epochMs) {
        // A new SimpleDateFormat is made on each call because instances are not thread-safe.
        // Examples: 1000 gives 1970-01-01T00:00:01Z, and 1500 gives 1970-01-01T00:00:01.500Z.
        SimpleDateFormat format = new SimpleDateFormat(
                epochMs % 1000 == 0 ? "yyyy-MM-dd'T'HH:mm:ss'Z'" : "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without this, the formatter would use the device's time zone while still printing Z.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(epochMs));
    }
}
