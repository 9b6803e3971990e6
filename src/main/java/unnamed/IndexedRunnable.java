/*
 * A Runnable whose kind picks the job: stopping a foreground Service, or running a Task and
 * logging its failure.
 */
package unnamed;

import android.app.Service;
import android.util.Log;

/**
 * kind 5 runs a Task on the worker, logging a failure; kind 6 stops the recording service.
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public IndexedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // The foreground notification is removed before stopSelf so it does not stay after the
        // service stops.
        if (kind == 6) {
            Service service = (Service) target;
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
            service.stopSelf();
            return;
        }
        // Every kind other than 6 casts target to Task. An Exception is logged and swallowed, so
        // the thread keeps going; an Error still propagates.
        try {
            ((Task) target).run();
        } catch (Exception e) {
            Log.e("AcmeAuto", "task failed", e);
        }
    }
}
