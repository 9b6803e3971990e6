/*
 * Builds a list from varargs.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class ListBuilder {
    /**
     * A fixed-size list of the items in their order.
     */
    public static List of(Object... items) {
        // The list is backed by the argument array: set works and writes through to the array,
        // while add and remove throw UnsupportedOperationException.
        return Arrays.asList(items);
    }
}
