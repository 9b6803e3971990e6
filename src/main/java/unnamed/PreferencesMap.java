/*
 * Holds preference values by key and lets set change them unless the map was created frozen.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Preferences by key, in insertion order. A frozen map refuses changes.
 */
public final class PreferencesMap {
    private final Map<Key, Object> map;
    public final boolean frozen;

    public PreferencesMap(Map<Key, Object> map, boolean frozen) {
        // The given map is kept, not copied, so whoever passed it in can still change it past the
        // frozen check.
        this.map = map;
        this.frozen = frozen;
    }

    public PreferencesMap(boolean frozen) {
        this(new LinkedHashMap<>(), frozen);
    }

    public void checkNotFrozen() {
        if (frozen) {
            throw new IllegalStateException("Preferences are frozen and cannot be changed.");
        }
    }

    public void set(Key key, Object value) {
        checkNotFrozen();
        map.put(key, value);
    }

    /**
     * A read-only view of the entries.
     */
    public Map<Key, Object> asMap() {
        // The view reads through to the live map, so later set calls show in it.
        return Collections.unmodifiableMap(map);
    }
}
