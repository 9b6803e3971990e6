/*
 * Answers the yes-or-no checks that come before Bluetooth and location work: whether a runtime
 * permission is granted, whether Bluetooth access is allowed on this API level, the device's
 * adapter if any, and whether location is switched on. Every method is static and keeps no state,
 * so the calls can come in any order.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

public final class PermissionChecks {
    public static boolean isGranted(Context context, String permission) {
        // checkSelfPermission exists from API 23 on, so callers must run on API 23 or later.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Bonded devices need BLUETOOTH_CONNECT from API 31; below that the install-time BLUETOOTH
     * permission covers them.
     */
    public static boolean hasBluetoothPermission(Context context) {
        // The version test runs first, so on API 30 and below the permission is never queried.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || isGranted(context, "android.permission.BLUETOOTH_CONNECT");
    }

    /**
     * The device's adapter, or null when it has no Bluetooth.
     */
    public static BluetoothAdapter bluetoothAdapter(Context context) {
        Object service = context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The instanceof test also covers a null service, so a device without Bluetooth gives null
        // rather than an exception.
        return service instanceof BluetoothManager ? ((BluetoothManager) service).getAdapter() : null;
    }

    /**
     * Location services are on. Before API 28 there is no single switch, so either the GPS or the
     * network provider being on counts.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as location switched off.
        if (manager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
