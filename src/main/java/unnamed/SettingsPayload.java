/*
 * Holds the stored settings as immutable fields; cars is kept as given and holds CarEntry items.
 */
package unnamed;

import java.util.List;

/**
 * The automatic-recording settings that setConfig stores.
 */
public final class SettingsPayload {
    public final boolean enabled;
    public final String apiOrigin;
    public final String purposeCode;
    public final int graceSeconds;
    public final int minDistanceM;
    public final List cars;

    public SettingsPayload(boolean enabled, String apiOrigin, String purposeCode, int graceSeconds, int minDistanceM,
            List cars) {
        this.enabled = enabled;
        this.apiOrigin = apiOrigin;
        this.purposeCode = purposeCode;
        this.graceSeconds = graceSeconds;
        this.minDistanceM = minDistanceM;
        this.cars = cars;
    }

    public CarEntry findCar(long id) {
        // A linear scan that returns the first car with the id, or null when none matches; any
        // element that is not a CarEntry fails with ClassCastException.
        for (CarEntry car : (List<CarEntry>) cars) {
            if (car.id == id) {
                return car;
            }
        }
        return null;
    }
}
