package unnamed;

import java.util.Map;

/**
 * A key of the device maps that listBondedDevices builds: kind 0 the name, kind 1 the address
 * (upper-cased), so devices sort by name and devices of the same name by address.
 */
public final class DeviceSortField implements SortKey {
    public final int kind;

    public DeviceSortField(int kind) {
        this.kind = kind;
    }

    @Override
    public Comparable keyOf(Object item) {
        return (Comparable) ((Map) item).get(kind == 0 ? "name" : "address");
    }
}
