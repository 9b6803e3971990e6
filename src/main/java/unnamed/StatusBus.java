/*
 * Posts status maps to the main thread and hands them to whichever listener is in sink when the
 * post runs, not when send is called.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Status events for the UI: sink is the listener of the event channel, set while one listens.
 */
public final class StatusBus {
    public static volatile ResultCallback sink;

    /**
     * Delivers the event on the main thread; dropped when nobody listens by then.
     */
    public static void send(Map event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Read once into a local, so a concurrent clear of sink cannot null it between the
            // check and the call.
            ResultCallback listener = sink;
            if (listener != null) {
                listener.success(event);
            }
        });
    }
}
