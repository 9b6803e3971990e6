/*
 * Builds the result for a rejected fix: the reason and no segments.
 */
package unnamed;

public final class RouteFilter {
    /**
     * A fix that adds nothing to the route, with the reason why.
     */
    public static FilterResult reject(String reason) {
        return new FilterResult(reason, EmptyList.INSTANCE);
    }
}
