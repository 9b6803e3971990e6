package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The app's two notification channels (API 26+): the ongoing trip channel, kept quiet, and the
 * channel for trip results and notices.
 */
public final class Channels {
    private Channels() {
    }

    /**
     * Called before each channel is made; the platform API needs nothing prepared.
     */
    public static void beginChannelSetup() {
    }

    public static NotificationChannel tripChannel() {
        return new NotificationChannel("cartax_trip", "자동 운행 기록", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel resultChannel() {
        return new NotificationChannel("cartax_trip_result", "운행 기록 결과", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void applyLowImportance(NotificationChannel channel) {
        channel.setImportance(NotificationManager.IMPORTANCE_LOW);
    }

    public static void disableBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void disableSound(NotificationChannel channel) {
        channel.setSound(null, null);
    }
}
