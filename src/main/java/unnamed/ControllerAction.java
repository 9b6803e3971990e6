package unnamed;

import android.content.Context;

/**
 * kind 0 getConfig, 1 clearAuth, 2 retrySync.
 */
public final class ControllerAction implements Task {
    public final CartaxAutoHandler handler;
    public final int kind;

    public ControllerAction(CartaxAutoHandler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public Object run() {
        Context context = handler.appContext;
        switch (kind) {
            case 0: {
                SettingsPayload settings = SettingsStore.load(context);
                return settings == null ? null : SettingsStore.toMap(settings);
            }
            case 1:
                TripNotifier.instance.securePreferences(context).edit()
                        .remove("token").remove("api_origin").remove("user_id").commit();
                TripController.broadcastStatus(true);
                return Boolean.TRUE;
            default: {
                // Failed uploads, refused tokens included, are tried again from the start.
                TripStore store = TripController.tripStore();
                synchronized (store) {
                    store.getWritableDatabase().execSQL(
                            "UPDATE trips SET sync_status=? WHERE state='done' AND sync_status IN (?, ?)",
                            new Object[]{"pending", "failed", "auth"});
                }
                TripSync.scheduleNow(context);
                return Boolean.TRUE;
            }
        }
    }
}
