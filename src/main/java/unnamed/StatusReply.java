/*
 * Builds the getPermissionStatus answer once a StatusTask holds the unused-app state.
 * StatusListener calls replyStatus, which reads live permission and power state through the
 * handler's application context and completes result with one six-entry map.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * Answers getPermissionStatus: each runtime permission that requestPermission asks for, under the
 * same names, the battery-optimisation exemption and the unused-app restriction state.
 */
public final class StatusReply {
    public final ResultCallback result;
    public final CartaxAutoHandler handler;

    public StatusReply(ResultCallback result, CartaxAutoHandler handler) {
        this.result = result;
        this.handler = handler;
    }

    /**
     * Every value is read at call time, so repeated calls can differ, and result.success runs
     * exactly once per call.
     */
    public void replyStatus(String unusedAppState) {
        Context context = handler.appContext;
        int sdk = Build.VERSION.SDK_INT;
        // A null PowerManager makes the battery entry false rather than throwing.
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The second argument to permissionState is true only from the API level that introduced
        // the permission: 31 for BLUETOOTH_CONNECT, 29 for background location and 33 for
        // notifications, while fine location always applies.
        result.success(MapBuilder.of(
                new Pair("bluetoothConnect", CartaxAutoHandler.permissionState(
                        PermissionChecks.isGranted(context, "android.permission.BLUETOOTH_CONNECT"), sdk >= Build.VERSION_CODES.S)),
                new Pair("fineLocation", CartaxAutoHandler.permissionState(
                        PermissionChecks.isGranted(context, "android.permission.ACCESS_FINE_LOCATION"), true)),
                new Pair("backgroundLocation", CartaxAutoHandler.permissionState(
                        PermissionChecks.isGranted(context, "android.permission.ACCESS_BACKGROUND_LOCATION"), sdk >= Build.VERSION_CODES.Q)),
                new Pair("notifications", CartaxAutoHandler.permissionState(
                        PermissionChecks.isGranted(context, "android.permission.POST_NOTIFICATIONS"), sdk >= Build.VERSION_CODES.TIRAMISU)),
                new Pair("ignoringBatteryOptimizations",
                        power != null && power.isIgnoringBatteryOptimizations(context.getPackageName())),
                new Pair("unusedAppRestrictions", unusedAppState)));
    }
}
