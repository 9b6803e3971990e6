/*
 * Checks the channel, title, text and ongoing flag of the notifications TripController and
 * TripNotifier post, reading them back by id through Robolectric's shadow notification manager. Id
 * 100 is the ongoing trip notification, 200 the trip result and 300 the permission notice. Static
 * app state is reset before each test, and trips start at the fixed time T so the start times
 * shown in the texts are stable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cct.cartax.cartax_reborn.MainActivity;
import cct.cartax.cartax_reborn.autodrive.TripRecordingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    // 2023-11-14 22:13:20 UTC, 07:13 in Seoul
    static final long T = 1700000000000L;
    Context app;
    NotificationManager manager;
    /**
     * Shadow of manager, used to read posted notifications and count them.
     */
    ShadowNotificationManager nm;

    @Before
    public void setUp() {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
        manager = app.getSystemService(NotificationManager.class);
        nm = shadowOf(manager);
    }

    /**
     * A trip of car 1 that starts at T, ends 30 minutes (1,800,000 ms) later and covers 12,345 m,
     * shown as 12.3 km; the 42 is the id that ends up in the driving link.
     */
    static Trip trip(String state, String sync) {
        return new Trip("t1", 1, state, 1, "12가3456", "AA", "MyCar", T, T + 1800000L, null, 12345, 0,
                null, null, null, null, "", "", 0, 0, "COMMUTE", "", sync, 0, null, 42L, null, T, T,
                300, System.currentTimeMillis() + 90000, 0, 0, false, false, "", 0, null, 0,
                null, null, null, null);
    }

    /** Channel, title and text of the posted notification, and whether it is ongoing. */
    String shown(int id) {
        // Returns what was last posted under the id, so each repost replaces what the previous
        // check read.
        Notification n = nm.getNotification(id);
        return n.getChannelId() + "|" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|"
                + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "|"
                + ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void ongoingTextFollowsTheTripState() {
        // updateNotification needs the application context and a service, and both are set by hand
        // since no trip was started.
        TripController.appContext = app;
        TripController.service = Robolectric.buildService(TripRecordingService.class).get();
        Trip trip = trip("armed", null);
        trip.btName = " ";
        TripController.updateNotification(trip, true);
        assertEquals("cartax_trip|블루투스 연결됨 · 출발 대기 중|12가3456|true", shown(100));
        // The trip channel is created with low importance.
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("cartax_trip").getImportance());
        trip.state = "recording";
        TripController.updateNotification(trip, true);
        // Recording adds the distance to the title and the start time to the text.
        assertEquals("cartax_trip|운행 기록 중 · 12.3km|12가3456 · 07:13 출발|true", shown(100));
        trip.state = "grace";
        TripController.updateNotification(trip, true);
        assertEquals("cartax_trip|블루투스 끊김 · 2분 후 종료|다시 연결되면 계속 기록합니다|true", shown(100));
    }

    String link() {
        // Reads the data URI of the intent that the result notification opens.
        return shadowOf(nm.getNotification(200).contentIntent).getSavedIntent().getDataString();
    }

    @Test
    public void resultLinksTheSyncedDrivingIntoGetLaunchRoute() {
        TripNotifier.notifyTripResult(app, trip("done", "pending"));
        // A pending trip links to the generic auto route; once synced, the link carries the
        // driving id 42.
        assertEquals("cartax://auto", link());
        assertEquals("cartax_trip_result|운행 기록 저장됨 · 12.3km|전송 대기 중 · 네트워크 연결 시 자동 저장|false", shown(200));
        TripNotifier.notifyTripResult(app, trip("done", "synced"));
        assertEquals("cartax_trip_result|운행 기록 저장됨 · 12.3km|12가3456 · 07:13~07:43 · 출퇴근 · 저장 완료|false",
                shown(200));
        Intent intent = shadowOf(nm.getNotification(200).contentIntent).getSavedIntent();
        // Building the activity from the saved intent mimics opening it from the notification, and
        // getLaunchRoute then returns that link.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("cartax://driving/42", TestApp.call(activity, "getLaunchRoute", null).value);
    }

    @Test
    public void permissionNoticeShowsOncePerDay() {
        TripNotifier.notifyPermissionNeeded(app, "GPS");
        assertEquals("cartax_trip_result|자동 운행 기록을 하려면 설정이 필요합니다|GPS|false", shown(300));
        // Cancelling leaves the stored day in place, so a second notice on the same day posts
        // nothing.
        manager.cancelAll();
        TripNotifier.notifyPermissionNeeded(app, "GPS");
        assertEquals(0, nm.size());
        // Backdating perm_notice_day in the cartax_auto preferences lets the notice post again.
        app.getSharedPreferences("cartax_auto", Context.MODE_PRIVATE).edit().putString("perm_notice_day", "2000-01-01").commit();
        TripNotifier.notifyPermissionNeeded(app, "GPS");
        assertEquals(1, nm.size());
    }
}
