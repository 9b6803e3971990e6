/*
 * Stores the session token, API origin and user id, then broadcasts the new status.
 */
package unnamed;

/**
 * setAuth: keeps the session where TripNotifier.loadSession reads it.
 */
public final class SaveAuthTask implements Task {
    public final CartaxAutoHandler handler;
    public final String token;
    public final String apiOrigin;
    public final long userId;

    public SaveAuthTask(CartaxAutoHandler handler, String token, String apiOrigin, long userId) {
        this.handler = handler;
        this.token = token;
        this.apiOrigin = apiOrigin;
        this.userId = userId;
    }

    @Override
    public Object run() {
        // commit writes synchronously, so the session is stored before the broadcast below; its
        // result is not checked, and run always returns true.
        TripNotifier.instance.securePreferences(handler.appContext).edit()
                .putString("token", token).putString("api_origin", apiOrigin).putLong("user_id", userId).commit();
        TripController.broadcastStatus(true);
        return Boolean.TRUE;
    }
}
