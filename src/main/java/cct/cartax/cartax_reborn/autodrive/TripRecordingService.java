package cct.cartax.cartax_reborn.autodrive;

import android.app.Service;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import unnamed.RouteTracker;
import unnamed.TrackPoint;
import unnamed.Trip;
import unnamed.TripController;
import unnamed.TripLocationListener;
import unnamed.TripNotifier;

/**
 * The foreground service that records the active trip: the ongoing notification (id 100), a
 * partial wake lock, location updates from every provider into one TripLocationListener (which
 * picks fused, then gps, then the others) delivered on the worker, and the 1 s tick. It is
 * TripController.service while it runs; TripController.stopTracking stops it.
 */
public class TripRecordingService extends Service {
    public PowerManager.WakeLock wakeLock;
    public volatile boolean stopping;
    public Handler handler;
    private LocationManager locationManager;
    private final TripLocationListener listener = new TripLocationListener();

    @Override
    public void onCreate() {
        super.onCreate();
        TripController.INSTANCE.init(this);
        handler = new Handler(Looper.getMainLooper());
        TripController.service = this;
        wakeLock = getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "cartax:trip");
        wakeLock.acquire();
        locationManager = getSystemService(LocationManager.class);
        try {
            for (String provider : locationManager.getAllProviders()) {
                // passive only repeats the fixes of the others
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    locationManager.requestLocationUpdates(provider, 1000L, 0f, listener,
                            TripController.workerHandler.getLooper());
                }
            }
        } catch (SecurityException e) {
            Log.e("AcmeAuto", "location updates refused", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startForeground(100, TripNotifier.buildTripNotification(this, TripController.currentTrip));
        } catch (RuntimeException e) {
            // Not allowed from the background, or the location permission is gone.
            Log.e("AcmeAuto", "startForeground failed", e);
            TripController.postTask(() -> {
                TripController.abortStart();
                return null;
            });
            stopSelf();
            return START_NOT_STICKY;
        }
        TripController.postTask(() -> {
            resume();
            return null;
        });
        return START_STICKY;
    }

    /**
     * On the worker. After a process restart the active trip is only in the store: it is taken
     * back with its distance and start, so recording carries on. Without one there is nothing to
     * record.
     */
    private static void resume() {
        if (TripController.currentTrip == null) {
            Trip trip = TripController.tripStore().findActive();
            if (trip == null) {
                TripController.stopTracking();
                return;
            }
            RouteTracker route = new RouteTracker();
            route.cum = trip.lastCumDistance;
            route.moving = trip.lastMovingDistance;
            route.acceptedPoints = trip.pointCount;
            if (trip.startLat != null && trip.startLon != null) {
                route.firstPoint = new TrackPoint(trip.startedAt, trip.startLat, trip.startLon, 0f, null, "", false);
            }
            TripController.route = route;
            TripController.currentTrip = trip;
        }
        TripController.scheduleTick();
    }

    /**
     * Removes the location updates; the service itself is stopped separately.
     */
    public void stopRecording() {
        locationManager.removeUpdates(listener);
    }

    @Override
    public void onDestroy() {
        stopRecording();
        PowerManager.WakeLock lock = wakeLock;
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
        wakeLock = null;
        if (TripController.service == this) {
            TripController.service = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
