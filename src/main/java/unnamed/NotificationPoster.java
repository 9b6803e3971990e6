/*
 * Sends built notifications through the system notification service.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts notifications through the system NotificationManager; a SecurityException (no permission)
 * reaches the caller.
 */
public class NotificationPoster {
    public final NotificationManager manager;

    public NotificationPoster(Context context) {
        // The manager is looked up once, at construction, and reused for every post.
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A later post under the same id replaces the earlier notification.
     */
    public void post(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
