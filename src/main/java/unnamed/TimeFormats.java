/*
 * Clock-time formatting pinned to Korean time.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeFormats {
    /** The app's time zone (Korea), used whatever the device's zone is. */
    public static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Seoul");

    private TimeFormats() {
    }

    /**
     * Wall-clock ms as "HH:mm" in ZONE. A new format per call, as SimpleDateFormat is not
     * thread-safe.
     */
    public static String formatTime(long millis) {
        // Locale.US keeps the digits ASCII. For example, 0 ms gives "09:00", since Seoul is UTC+9
        // with no daylight saving.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        format.setTimeZone(ZONE);
        return format.format(new Date(millis));
    }
}
