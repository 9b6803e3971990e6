/*
 * Rounds distances, and checks once whether a given Bluetooth device is still connected.
 * requestDevice asks the A2DP and hands-free profile services through a DeviceQuery. The
 * DeviceQuery collects their answers on the caller's handler and calls the callback once, with a
 * timeout as a backstop.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

public final class Geo {
    /** The profiles a car's device is connected through: media audio and hands-free. */
    private static final int[] PROFILES = {BluetoothProfile.A2DP, BluetoothProfile.HEADSET};
    /** A profile service that never answers leaves the question unknown after this long. */
    private static final long TIMEOUT_MS = 5000L;

    /**
     * Rounds half up to a whole number (of meters, or of km when given km).
     */
    public static long roundMeters(double value) {
        // Math.round rounds halves toward positive infinity, so 2.5 gives 3 but -2.5 gives -2.
        return Math.round(value);
    }

    /**
     * Asks the Bluetooth profile services whether the device at address is still connected and
     * gives the answer to callback once, on handler: TRUE as soon as a profile lists it, FALSE
     * when none does, null when it cannot be told (no adapter, no permission, or no answer in
     * time).
     */
    public static void requestDevice(Context context, String address, Handler handler, TripCallback callback) {
        BluetoothAdapter adapter = PermissionChecks.bluetoothAdapter(context);
        // With no adapter the null answer is still posted to handler, so the callback never runs
        // on the caller's own stack.
        if (adapter == null) {
            handler.post(() -> callback.onDevice(null));
            return;
        }
        DeviceQuery query = new DeviceQuery(adapter, address, handler, callback);
        // This timeout stays posted even after an answer has been given; answered turns it into a
        // no-op then.
        handler.postDelayed(() -> query.reply(null), TIMEOUT_MS);
        for (int profile : PROFILES) {
            // When getProfileProxy returns false, that profile will not call back, so a FALSE is
            // posted in its place to keep pending counting down.
            if (!adapter.getProfileProxy(context, query, profile)) {
                handler.post(() -> query.reply(false));
            }
        }
    }

    /**
     * One question to the profile services. Their listener calls come on the main thread; the
     * answers are counted on the asker's handler.
     */
    private static final class DeviceQuery implements BluetoothProfile.ServiceListener {
        private final BluetoothAdapter adapter;
        private final String address;
        private final Handler handler;
        private final TripCallback callback;
        /**
         * Counts the profiles whose answer is still awaited; it starts at 2, one for each entry in
         * PROFILES.
         */
        private int pending = PROFILES.length;
        /**
         * pending and answered are changed only in reply, and reply always runs on handler, so
         * they need no lock.
         */
        private boolean answered;

        DeviceQuery(BluetoothAdapter adapter, String address, Handler handler, TripCallback callback) {
            this.adapter = adapter;
            this.address = address;
            this.handler = handler;
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Boolean found = false;
            try {
                for (BluetoothDevice device : proxy.getConnectedDevices()) {
                    found = found || Addresses.matches(device.getAddress(), address);
                }
            } catch (SecurityException e) {
                // BLUETOOTH_CONNECT not granted
                found = null;
            }
            // The proxy is closed right after the one read, since this query needs no later
            // updates.
            adapter.closeProfileProxy(profile, proxy);
            Boolean answer = found;
            // Passes the result to handler so the counting happens on the asker's thread rather
            // than the main thread.
            handler.post(() -> reply(answer));
        }

        @Override
        public void onServiceDisconnected(int profile) {
        }

        void reply(Boolean found) {
            if (answered) {
                return;
            }
            // A null or TRUE answer is final at once; a FALSE is final only when it is the last
            // one awaited. Example: an A2DP FALSE leaves pending at 1, and a hands-free TRUE then
            // answers TRUE. Two FALSE answers bring pending to 0 and answer FALSE.
            if (found == null || found || --pending == 0) {
                answered = true;
                callback.onDevice(found);
            }
        }
    }
}
