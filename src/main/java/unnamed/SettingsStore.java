/*
 * Saves and loads SettingsPayload as one JSON string under "settings" in the "cartax_auto"
 * preferences. save goes through toMap, and load reads back the same key names, so the two must
 * change together.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Keeps the settings as JSON in the app's private preferences, with the keys that setConfig reads.
 */
public final class SettingsStore {
    private static final String KEY = "settings";

    /**
     * Null until the first save.
     */
    public static SettingsPayload load(Context context) {
        String json = context.getSharedPreferences("cartax_auto", Context.MODE_PRIVATE).getString(KEY, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            // getJSONArray, getLong, getString and the others throw when a key is missing, so
            // settings saved without one of these fields fail to load.
            JSONArray array = o.getJSONArray("cars");
            ArrayList<CarEntry> cars = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject car = array.getJSONObject(i);
                // isNull is true for both a missing key and a JSON null, so absent Bluetooth
                // fields load as null; carModel and totalDistance return as the third and fourth
                // constructor arguments, the values toMap writes from carName and baseOdometer.
                cars.add(new CarEntry(car.getLong("carId"), car.getString("carNumber"), car.getString("carModel"),
                        car.getLong("totalDistance"), car.isNull("btAddress") ? null : car.getString("btAddress"),
                        car.isNull("btName") ? null : car.getString("btName")));
            }
            return new SettingsPayload(o.getBoolean("enabled"), o.getString("apiOrigin"),
                    o.getString("defaultPurposeCode"), o.getInt("graceSeconds"), o.getInt("minTripMeters"), cars);
        } catch (JSONException e) {
            // Unreadable JSON becomes an unchecked exception, because null is reserved for
            // settings that were never saved.
            throw new IllegalStateException("stored settings unreadable", e);
        }
    }

    public static void save(Context context, SettingsPayload settings) {
        context.getSharedPreferences("cartax_auto", Context.MODE_PRIVATE).edit()
                .putString(KEY, new JSONObject(toMap(settings)).toString()).apply();
    }

    /**
     * The settings as getConfig answers them.
     */
    public static Map toMap(SettingsPayload settings) {
        ArrayList cars = new ArrayList<>();
        // Each car becomes its own map, so the list is saved as an array of JSON objects.
        for (Object item : settings.cars) {
            CarEntry car = (CarEntry) item;
            cars.add(MapBuilder.of(
                    new Pair("carId", car.id),
                    new Pair("carNumber", car.carNumber),
                    new Pair("carModel", car.carName),
                    new Pair("totalDistance", car.baseOdometer),
                    new Pair("btAddress", car.btAddress),
                    new Pair("btName", car.btName)));
        }
        return MapBuilder.of(
                new Pair("enabled", settings.enabled),
                new Pair("apiOrigin", settings.apiOrigin),
                new Pair("defaultPurposeCode", settings.purposeCode),
                new Pair("graceSeconds", settings.graceSeconds),
                new Pair("minTripMeters", settings.minDistanceM),
                new Pair("cars", cars));
    }
}
