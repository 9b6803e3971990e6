package unnamed;

import java.util.Comparator;

/**
 * Compares by the first key, and by each later key only while the earlier ones are equal.
 */
public final class DeviceComparator implements Comparator<Object> {
    public final SortKey[] keys;

    public DeviceComparator(SortKey[] keys) {
        this.keys = keys;
    }

    @Override
    public int compare(Object a, Object b) {
        for (SortKey key : keys) {
            int order = key.keyOf(a).compareTo(key.keyOf(b));
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }
}
