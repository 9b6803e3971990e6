/*
 * Handles each location fix for the current trip and does nothing when no trip is active. A fix is
 * dropped when a preferred provider reported within the last 5 s. Otherwise it becomes a
 * TrackPoint timed from its age, then passes the accuracy, zero-coordinate and pending-jump checks
 * before TripController.route takes it. Each remaining fix is stored with an accepted flag, and
 * the trip's counters and its armed, grace or recording state are updated. Finally the trip is
 * saved, the notification refreshed and a status broadcast sent.
 */
package unnamed;

import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public final class TripLocationListener implements LocationListener {

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onLocationChanged(Location location) {
        var trip = TripController.currentTrip;
        if (trip == null) return;

        var nowElapsed = SystemClock.elapsedRealtime();
        var provider = location.getProvider();
        // A lower index is preferred: fused is 0, gps is 1 and any other provider name is 2.
        var providerIndex = Strings.equal(provider, "fused") ? 0 : Strings.equal(provider, "gps") ? 1 : 2;
        // The time is recorded before the check below, so even a dropped fix marks its provider as
        // seen.
        TripController.providerSeenAt[providerIndex] = nowElapsed;

        // Ignore this fix while a preferred provider has reported within the last 5 seconds
        for (int i = 0; i < providerIndex; ++i) {
            // A value of 0 means the provider has never been seen. For example, a gps fix at 10000
            // ms after a fused fix at 7000 ms is dropped, because 3000 < 5000. Fused fixes skip
            // this loop and are never dropped here.
            if (TripController.providerSeenAt[i] > 0 && nowElapsed - TripController.providerSeenAt[i] < 5000) {
                return;
            }
        }

        boolean isMock;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            isMock = location.isMock();
        } else {
            isMock = location.isFromMockProvider();
        }

        long actualTime;

        // The fix's age comes from its elapsed-realtime stamp. It is used only when the stamp is
        // set and the age is between 0 and 600000 ms; the fix time is then the wall clock minus
        // the age. For example, an age of 1500 at a wall time of 1000000 gives 998500. Otherwise
        // the fix's own time is used, or now if that is unset.
        var ageMs = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000;
        var ageKnown = location.getElapsedRealtimeNanos() > 0 && ageMs >= 0 && ageMs < 600001;
        if (ageKnown) {
            actualTime = System.currentTimeMillis() - ageMs;
        } else if (location.getTime() > 0) {
            actualTime = location.getTime();
        } else {
            actualTime = System.currentTimeMillis();
        }

        // Missing accuracy becomes 0, which the filter below rejects. mock is set only when the
        // trip does not allow mock fixes.
        var pt = new TrackPoint(actualTime,
                location.getLatitude(),
                location.getLongitude(),
                location.hasAccuracy() ? location.getAccuracy() : 0.0f,
                location.hasSpeed() ? location.getSpeed() : null,
                location.getProvider() != null ? location.getProvider() : "",
                isMock && !trip.allowMock);

        var now = System.currentTimeMillis();

        var route = TripController.route;
        FilterResult res;
        if (pt.mock) {
            res = RouteFilter.reject("mock");
        } else if (pt.accuracy > 0.0f && !(pt.accuracy > 50.0f)) {
            if (pt.latitude == 0.0 || pt.longitude == 0.0) {
                res = RouteFilter.reject("zero");
            } else {
                TrackPoint anchor = route.jumpAnchor;
                if (anchor != null) {
                    // A jump is pending: hold fixes back until three plausible ones confirm it
                    ArrayList<TrackPoint> buffer = route.suspectBuffer;
                    TrackPoint previous = buffer.isEmpty() ? null : buffer.get(buffer.size() - 1);
                    if (previous == null) previous = anchor;
                    // Speed is measured from the last buffered fix, or from the anchor when the
                    // buffer is empty. A time step that is zero or negative is rejected before the
                    // division.
                    double seconds = (actualTime - previous.timeMs) / 1000.0;
                    if (seconds <= 0.0) {
                        res = RouteFilter.reject("time");
                    } else if (GeoMath.distanceMeters(previous.latitude, previous.longitude, pt.latitude, pt.longitude) / seconds <= 50.0) {
                        buffer.add(pt);
                        if (buffer.size() < 3) {
                            res = new FilterResult("suspect", EmptyList.INSTANCE);
                        } else {
                            // On the third plausible fix the jump is confirmed. First a segment
                            // from the route's last point to the anchor is added, then each
                            // buffered fix goes through route.accept in order.
                            List<TrackPoint> confirmed = CollectionUtils.toList(buffer);
                            route.jumpAnchor = null;
                            buffer.clear();
                            ArrayList<Segment> segments = new ArrayList<>();
                            TrackPoint last = route.lastPoint;
                            double jump = GeoMath.distanceMeters(last.latitude, last.longitude, anchor.latitude, anchor.longitude);
                            double jumpSeconds = (anchor.timeMs - last.timeMs) / 1000.0;
                            // The jump time is floored at 1 s. For example, 900 m over 0.4 s gives
                            // a speed of 900, not 2250.
                            segments.add(route.segment(last, anchor, jump, jump / (jumpSeconds < 1.0 ? 1.0 : jumpSeconds)));
                            for (TrackPoint p : confirmed) {
                                segments.addAll(route.accept(p).segments);
                            }
                            res = new FilterResult(null, segments);
                        }
                    } else {
                        // A follow-up fix that moves too fast cancels the pending jump, and the
                        // fix is then judged normally.
                        route.jumpAnchor = null;
                        buffer.clear();
                        res = route.accept(pt);
                    }
                } else {
                    res = route.accept(pt);
                }
            }
        } else {
            res = RouteFilter.reject("accuracy");
        }

        // The count covers every fix that passed the provider check, whether it was rejected or
        // not.
        trip.sampleCount++;
        trip.lastFixAt = now;
        if (pt.mock) trip.lastError = "mock location ignored";

        var inserted = false;
        for (var segment : res.segments) {
            // The fix counts as accepted only when a segment carries this exact object.
            inserted = inserted || segment.point == pt;
        }
        TripController.tripStore().insertPoint(trip.id, pt, inserted);
        // Only reliable raw speed readings raise the grace maximum.
        if (!pt.mock && pt.accuracy > 0 && pt.accuracy <= 50 && pt.speed != null) {
            var speed = pt.speed;
            if (Strings.equal(trip.state, "grace")) trip.graceMaxSpeed = Math.max(trip.graceMaxSpeed, speed);
        }

        boolean stateChanged = false;
        for (Segment segment : res.segments) {
            TrackPoint dropped = segment.droppedPoint;
            if (dropped != null) {
                // The filter replaced this point, so it no longer counts as accepted
                SQLiteOpenHelper helper = TripController.tripStore();
                // This update is serialized with any other code that synchronizes on the same
                // store object.
                synchronized (helper) {
                    helper.getWritableDatabase()
                            .execSQL("UPDATE points SET accepted=0 WHERE client_trip_id=? AND t_ms=? AND provider=?",
                                    new Object[]{trip.id, Long.valueOf(dropped.timeMs), dropped.provider});
                }
            }

            // A segment may carry another point, such as a fix released by a confirmed jump, and
            // that point is stored as accepted here.
            if (segment.point != pt)
                TripController.tripStore().insertPoint(trip.id, segment.point, true);

            var distance = TripController.route.cum;
            var segmentSpeed = segment.speed;
            trip.lastCumDistance = distance;
            // Consecutive segments at 2.2 m/s or more build up the streak, and any slower segment
            // resets it to 0.
            trip.fastStreak = (segmentSpeed >= 2.2) ? trip.fastStreak + 1 : 0;
            if (Strings.equal(trip.state, "grace")) trip.graceMaxSpeed = Math.max(trip.graceMaxSpeed, segmentSpeed);

            // An armed trip starts once the cumulative distance reaches 100 or two fast segments
            // follow each other. With a pending disconnect it moves to grace, otherwise straight
            // to recording.
            if (Strings.equal(trip.state, "armed") && (distance >= 100 || trip.fastStreak >= 2)) {
                Long disconnectAt = trip.disconnectAt;
                if (disconnectAt != null) {
                    trip.state = "grace";
                    // The grace period ends at disconnectAt plus graceSeconds but never before now. For
                    // example, armed 60 s ago with 30 s of grace ends at now.
                    trip.graceEndsAt = Math.max(disconnectAt + trip.graceSeconds * 1000L, now);
                    trip.graceMaxSpeed = segmentSpeed;
                    trip.graceBestDistanceM = trip.lastCumDistance;
                    // lastLat and lastLon are refreshed only after this loop, so these are the
                    // coordinates from before this fix.
                    trip.graceBestLat = trip.lastLat;
                    trip.graceBestLon = trip.lastLon;
                    trip.graceBestAt = now;
                } else {
                    trip.state = "recording";
                }
                trip.stateChangedAt = now;
                stateChanged = true;
            }
        }

        // The route summary is copied only when the filter produced segments.
        if (!res.segments.isEmpty()) {
            if (TripController.route.firstPoint != null) {
                trip.startLat = TripController.route.firstPoint.latitude;
                trip.startLon = TripController.route.firstPoint.longitude;
            }
            if (TripController.route.lastPoint != null) {
                trip.lastLat = TripController.route.lastPoint.latitude;
                trip.lastLon = TripController.route.lastPoint.longitude;
            }
            trip.lastCumDistance = TripController.route.cum;
            trip.lastMovingDistance = TripController.route.moving;
            trip.pointCount = TripController.route.acceptedPoints;
        }

        // These three calls run for every fix that reaches this point, and stateChanged tells each
        // of them whether the state moved.
        TripController.saveTrip(trip, stateChanged);
        TripController.updateNotification(trip, stateChanged);
        TripController.broadcastStatus(stateChanged);
    }
}
