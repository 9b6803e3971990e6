/*
 * Exercises the channel methods the handler answers itself: Bluetooth device listing, permission
 * and battery-optimisation requests, the permission status map, settings screens and the launch
 * route. send leaves a request open, so the test can stand in for the system with permission and
 * activity results before reading the reply. Order matters in the request test: while one request
 * waits on the activity, the next is refused.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.net.Uri;

import cct.cartax.cartax_reborn.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The channel methods that CartaxAutoHandler answers itself. */
@RunWith(RobolectricTestRunner.class)
public class HandlerMethodsTest {
    static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    final Application app = RuntimeEnvironment.getApplication();

    static Map args(String name) {
        return Collections.singletonMap("name", name);
    }

    /** Pending calls are sent without TestApp.call, which would wait for their reply. */
    static FlutterEngineStandIn.Reply send(MainActivity a, String method, Object args) {
        FlutterEngineStandIn.Reply reply = a.engine.invoke(TestApp.CHANNEL, method, args);
        TestApp.drain();
        return reply;
    }

    static BluetoothDevice device(String address, String name) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        return d;
    }

    @Test
    public void bondedDevicesSortedByNameThenAddressOrRefused() {
        MainActivity a = TestApp.start();
        // The checks run in order: missing connect permission first, then a disabled adapter, and
        // only then the list.
        assertEquals("permission_denied", TestApp.call(a, "listBondedDevices", null).errorCode);
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // Devices are added out of order so the sorting shows in the result.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(device("00:00:00:00:00:02", "Kia"),
                device("00:00:00:00:00:03", "Audi"), device("00:00:00:00:00:01", "Kia"))));
        shadowOf(adapter).setEnabled(false);
        assertEquals("bluetooth_off", TestApp.call(a, "listBondedDevices", null).errorCode);
        shadowOf(adapter).setEnabled(true);
        List<Map> devices = (List<Map>) TestApp.call(a, "listBondedDevices", null).value;
        StringBuilder order = new StringBuilder();
        for (Map d : devices) {
            order.append(d.get("name")).append(d.get("address")).append(' ');
        }
        // Sorted by name, with the address breaking the tie between the two devices sharing a
        // name.
        assertEquals("Audi00:00:00:00:00:03 Kia00:00:00:00:00:01 Kia00:00:00:00:00:02 ", order.toString());
    }

    @Test
    public void permissionRequestAnsweredByActivityOneAtATime() {
        MainActivity a = TestApp.start();
        // Background location is refused outright while fine location is not yet granted.
        assertEquals("permission_denied", TestApp.call(a, "requestPermission", args("backgroundLocation")).errorCode);
        FlutterEngineStandIn.Reply fine = send(a, "requestPermission", args("fineLocation"));
        // The reply stays open until the activity reports the permission result.
        assertFalse(fine.done);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(CartaxAutoHandler.REQ_PERMISSION, asked.requestCode);
        // Fine location is asked together with coarse location in a single request.
        assertEquals(Arrays.asList(FINE, "android.permission.ACCESS_COARSE_LOCATION"),
                Arrays.asList(asked.requestedPermissions));
        // Background before fine is checked ahead of the one-request guard.
        assertEquals("permission_denied", send(a, "requestPermission", args("backgroundLocation")).errorCode);
        // While the fine request is open, another permission request and the battery request both
        // get bad_args.
        assertEquals("bad_args", send(a, "requestPermission", args("notifications")).errorCode);
        assertEquals("bad_args", send(a, "requestIgnoreBatteryOptimizations", null).errorCode);
        // Both results are 0, PackageManager.PERMISSION_GRANTED, and the pending reply closes as
        // granted.
        a.onRequestPermissionsResult(CartaxAutoHandler.REQ_PERMISSION, asked.requestedPermissions, new int[]{0, 0});
        TestApp.drain();
        // The TreeMap sorts the keys so the string comparison doesn't depend on map order.
        assertEquals("{granted=true, permanentlyDenied=false}", new TreeMap((Map) fine.value).toString());

        FlutterEngineStandIn.Reply battery = send(a, "requestIgnoreBatteryOptimizations", null);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CartaxAutoHandler.REQ_BATTERY_OPT, started.requestCode);
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", started.intent.getAction());
        // The guard works both ways: an open battery request blocks a permission request.
        assertEquals("bad_args", send(a, "requestPermission", args("notifications")).errorCode);
        // After the activity returns with result code 0, the reply reports ignoring false.
        shadowOf(a).receiveResult(started.intent, 0, null);
        TestApp.drain();
        assertEquals(Collections.singletonMap("ignoring", false), battery.value);
    }

    @Test
    public void permissionStatusMap() {
        MainActivity a = TestApp.start();
        shadowOf(app).grantPermissions(FINE);
        // Only fine location is granted; unusedAppRestrictions reads enabled, which status gives
        // on API 30 and above when the app is not exempt.
        assertEquals("{backgroundLocation=denied, bluetoothConnect=denied, fineLocation=granted,"
                        + " ignoringBatteryOptimizations=false, notifications=denied, unusedAppRestrictions=enabled}",
                new TreeMap((Map) TestApp.call(a, "getPermissionStatus", null).value).toString());
    }

    @Test
    public void settingsScreensStarted() {
        MainActivity a = TestApp.start();
        String[][] cases = {{"openAppSettings", "android.settings.APPLICATION_DETAILS_SETTINGS"},
                {"openBluetoothSettings", "android.settings.BLUETOOTH_SETTINGS"},
                {"openLocationSettings", "android.settings.LOCATION_SOURCE_SETTINGS"},
                {"openUnusedAppSettings", "android.settings.APPLICATION_DETAILS_SETTINGS"}};
        for (String[] c : cases) {
            // Each opener answers true and starts exactly one activity, read back in order with
            // getNextStartedActivity.
            assertEquals(c[0], Boolean.TRUE, TestApp.call(a, c[0], null).value);
            assertEquals(c[0], c[1], shadowOf(a).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void launchRouteHandedOutOnce() {
        // reset clears shared state, so the activity is built fresh with a VIEW intent carrying
        // the route.
        TestApp.reset();
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("cartax://driving/42"))).setup().get();
        TestApp.drain();
        assertEquals("cartax://driving/42", TestApp.call(a, "getLaunchRoute", null).value);
        FlutterEngineStandIn.Reply again = TestApp.call(a, "getLaunchRoute", null);
        // The second call is answered at once with null, so the route is handed out only once.
        assertTrue(again.done);
        assertNull(again.value);
    }
}
