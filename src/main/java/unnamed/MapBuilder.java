/*
 * Builds a map from key-value pairs that keeps the pairs' order.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilder {
    /**
     * A map of the pairs in their order; null values are kept.
     */
    public static Map of(Pair... pairs) {
        // A capacity of twice the pair count keeps the map below its 0.75 load factor, so it never
        // rehashes while being filled.
        LinkedHashMap map = new LinkedHashMap<>(pairs.length * 2);
        for (Pair pair : pairs) {
            // A repeated key takes the later value but keeps the position of its first appearance.
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
