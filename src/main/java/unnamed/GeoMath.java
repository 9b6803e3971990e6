/*
 * Computes the great-circle distance between two latitude/longitude points on a spherical earth.
 */
package unnamed;

public final class GeoMath {
    /** Mean earth radius in meters. */
    public static final double EARTH_RADIUS_M = 6371008.8;

    /**
     * Great-circle (haversine) distance in meters between two positions given in degrees.
     */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Capping sqrt(a) at 1 keeps asin defined when rounding pushes a just above 1 for nearly
        // antipodal points. Example: one degree of latitude comes to about 111195 m.
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }
}
