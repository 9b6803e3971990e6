/*
 * Gathers a notification's parts and builds a platform Notification on every API level. Callers
 * set the icon and flags on the placeholder notification and the other parts in fields. build()
 * applies them to a Notification.Builder and merges the flags into the result.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Collects a notification's parts as TripNotifier sets them (the small icon and flags straight on
 * `notification`, the rest in fields) and builds it through the platform Notification.Builder.
 */
public class NotificationBuilder {
    public final Context context;
    public final String channelId;
    /** Holds the icon and flags until build() copies them onto the built notification. */
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public boolean localOnly;
    public String category;
    public int priority;
    public PendingIntent contentIntent;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * The text as the builder keeps it; null stays null.
     */
    public static CharSequence charSequence(String text) {
        return text;
    }

    public void addFlag(int flag) {
        // Flags build up by OR: adding FLAG_ONGOING_EVENT and then FLAG_NO_CLEAR leaves both bits
        // set.
        notification.flags |= flag;
    }

    /**
     * The channel is set only from API 26 on, where channels exist; below it the priority decides.
     */
    @SuppressWarnings("deprecation")
    public Notification build() {
        // VERSION_CODES.O is API 26, the first level with the constructor that takes a channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        // The icon comes from the placeholder's notification.icon, which stays 0 until a caller
        // sets it.
        builder.setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setLocalOnly(localOnly)
                .setCategory(category)
                .setPriority(priority)
                .setContentIntent(contentIntent);
        Notification built = builder.build();
        // OR is used rather than assignment, so flags the builder set itself are kept next to the
        // added ones.
        built.flags |= notification.flags;
        return built;
    }
}
