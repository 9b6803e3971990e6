/*
 * Turns a latitude and longitude into a display text, using the platform geocoder when there is
 * one and the formatted coordinates otherwise.
 */
package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class PlaceResolver {
    /**
     * The address line the platform geocoder gives for a position (blocking; called on the
     * worker). Without an answer it is the coordinates as text, and "" without coordinates.
     */
    @SuppressWarnings("deprecation")
    public static String resolvePlace(Context context, Double lat, Double lon) {
        if (lat == null || lon == null) {
            return "";
        }
        // Locale.US keeps the decimal point a dot on every device; 52.520008, 13.404954 gives
        // "52.52001, 13.40495".
        String fallback = String.format(Locale.US, "%.5f, %.5f", lat, lon);
        if (!Geocoder.isPresent()) {
            return fallback;
        }
        try {
            // Only IOException is caught; anything else the geocoder throws reaches the caller.
            List<Address> found = new Geocoder(context).getFromLocation(lat, lon, 1);
            // A blank first address line is treated like no result.
            if (found != null && !found.isEmpty() && !Strings.isBlank(found.get(0).getAddressLine(0))) {
                return found.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            Log.w("AcmeAuto", "geocoder", e);
        }
        return fallback;
    }
}
