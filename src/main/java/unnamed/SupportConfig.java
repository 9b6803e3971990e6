/*
 * Immutable bundle of the inputs that DatabaseFactory.create reads; every field is set once in the
 * constructor and passed through unchanged.
 */
package unnamed;

import android.content.Context;

/**
 * What DatabaseFactory.create needs: where the database lives and the callback that builds it.
 */
public final class SupportConfig {
    public final Context context;
    /** The database file name. */
    public final String name;
    public final DatabaseConfig callback;
    /**
     * These flags are stored as given, and nothing here checks them against each other.
     */
    public final boolean readOnly;
    public final boolean encrypted;

    public SupportConfig(Context context, String name, DatabaseConfig callback, boolean readOnly, boolean encrypted) {
        this.context = context;
        this.name = name;
        this.callback = callback;
        this.readOnly = readOnly;
        this.encrypted = encrypted;
    }
}
