/*
 * Produces read-only snapshots of lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListUtils {
    /**
     * A read-only copy, so later changes to list do not show through.
     */
    public static List immutable(List list) {
        // The element references are first copied into a new ArrayList; any mutator on the result
        // throws UnsupportedOperationException.
        return Collections.unmodifiableList(new ArrayList(list));
    }
}
