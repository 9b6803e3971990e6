/*
 * Checks the configuration and pending-trip channel methods through TestApp.call, whose reply
 * carries either a value or an errorCode. The config tests show what setConfig keeps or refuses by
 * reading it back with getConfig. The trip tests seed rows with storeTrip and check that only
 * finished trips are listed, edited and deleted, and that findActive picks the newest active row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cct.cartax.cartax_reborn.MainActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigAndTripsTest {
    @Test
    public void setConfigIsKeptWithItsClampsAndDefaults() {
        MainActivity activity = TestApp.start();
        assertNull(TestApp.call(activity, "getConfig", null).value);
        // enabled given as the string "true" reads back false, graceSeconds 1000 is clamped to 900
        // and minTripMeters -5 to 0.
        assertEquals(true, TestApp.call(activity, "setConfig", TestApp.map("enabled", "true", "graceSeconds", 1000,
                "minTripMeters", -5, "cars", Arrays.asList(TestApp.map("carId", "7", "btAddress", " aa:bb:cc:dd:ee:0f ",
                        "btName", "")))).value);
        Map config = (Map) TestApp.call(activity, "getConfig", null).value;
        // The car is normalised: carId "7" becomes 7L, the address is trimmed and upper-cased, an
        // empty btName becomes null, and absent fields get defaults such as purpose BUSINESS and
        // an empty apiOrigin.
        assertEquals(TestApp.map("enabled", false, "apiOrigin", "", "defaultPurposeCode", "BUSINESS", "graceSeconds", 900,
                "minTripMeters", 0, "cars", Arrays.asList(TestApp.map("carId", 7L, "carNumber", "", "carModel", "",
                        "totalDistance", 0L, "btAddress", "AA:BB:CC:DD:EE:0F", "btName", null))), config);
    }

    @Test
    public void setConfigRejectsABadCarAndStoresNothing() {
        MainActivity activity = TestApp.start();
        // Three bad cars, a plain string, an address with dashes and a car without carId, are each
        // refused with bad_args.
        for (Object car : new Object[]{"car", TestApp.map("carId", 1, "btAddress", "AA-BB-CC-DD-EE-FF"), TestApp.map("carNumber", "x")}) {
            assertEquals("bad_args", TestApp.call(activity, "setConfig", TestApp.map("cars", Arrays.asList(car))).errorCode);
        }
        // A refused call leaves no config behind.
        assertNull(TestApp.call(activity, "getConfig", null).value);
    }

    @Test
    public void aFinishedTripIsListedUpdatedAndDeleted() {
        MainActivity activity = TestApp.start();
        TestApp.storeTrip("t1", "done", 1000L);
        TestApp.storeTrip("t2", "recording", 2000L);
        // Editing a done trip fills in purposeCode BUSINESS; t2, still recording, is not_found.
        Map updated = (Map) TestApp.call(activity, "updatePendingTrip", TestApp.map("clientTripId", "t1", "memo", "trip")).value;
        assertEquals("trip", updated.get("memo"));
        assertEquals("BUSINESS", updated.get("purposeCode"));
        assertEquals("not_found", TestApp.call(activity, "updatePendingTrip", TestApp.map("clientTripId", "t2")).errorCode);
        // A new store instance reads what the old one wrote.
        activity = TestApp.start();
        List pending = (List) TestApp.call(activity, "listPendingTrips", null).value;
        // Only the done trip is listed; the recording one is left out.
        assertEquals(1, pending.size());
        assertEquals("trip", ((Map) pending.get(0)).get("memo"));
        assertEquals(true, TestApp.call(activity, "deletePendingTrip", TestApp.map("clientTripId", "t1")).value);
        assertEquals(0, ((List) TestApp.call(activity, "listPendingTrips", null).value).size());
        // Deleting the same id a second time reports not_found.
        assertEquals("not_found", TestApp.call(activity, "deletePendingTrip", TestApp.map("clientTripId", "t1")).errorCode);
    }

    @Test
    public void findActiveTakesTheNewestActiveTrip() {
        TestApp.start();
        TestApp.storeTrip("old", "armed", 1000L);
        TestApp.storeTrip("new", "grace", 2000L);
        TestApp.storeTrip("done", "done", 3000L);
        // Armed and grace count as active, done doesn't; of the two, the later timestamp wins.
        assertEquals("new", TripController.tripStore().findActive().id);
    }
}
