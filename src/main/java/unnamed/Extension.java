package unnamed;

/**
 * A key and value to put into a new PreferencesMap; readPreferences passes none.
 */
public final class Extension {
}
