package cct.cartax.cartax_reborn.autodrive;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.TripController;

/**
 * A Bluetooth device connected or disconnected (ACL level): hands its address to TripController
 * on the worker as an automatic (manual=false) connect or disconnect; TripController decides
 * whether the device belongs to a configured car.
 */
public class BluetoothAclReceiver extends BroadcastReceiver {
    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        TripController.INSTANCE.init(context);
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Without an address, disconnect would match any trip.
        if (device == null) {
            return;
        }
        String address = device.getAddress();
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            TripController.postTask(() -> TripController.connect(address, false, null, null));
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
            TripController.postTask(() -> {
                TripController.disconnect(address, false);
                return null;
            });
        }
    }
}
