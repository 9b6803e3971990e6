/*
 * Connects SQLiteOpenHelper to a DatabaseConfig. It opens the database file, and on first creation
 * or a version increase it passes the raw database to the config's callbacks, wrapped in a
 * DatabaseHandle.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the platform SQLite database and runs the config's create and upgrade callbacks.
 */
public final class OpenHelper extends SQLiteOpenHelper {
    public final DatabaseConfig config;

    public OpenHelper(Context context, String name, DatabaseConfig config) {
        // A null factory gives the default cursors. config.version must be at least 1, and the
        // platform compares it with the stored version to choose onCreate or onUpgrade. A stored
        // version above it makes opening fail, since onDowngrade is not overridden.
        super(context, name, null, config.version);
        this.config = config;
    }

    /**
     * Opens the database (creating or upgrading it on the first open), writable or read-only.
     */
    public DatabaseHandle getSupportDatabase(boolean writable) {
        // On the first open, the create or upgrade callback runs inside this call, before the
        // handle is returned.
        return new DatabaseHandle(writable ? getWritableDatabase() : getReadableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        config.onCreate(new DatabaseHandle(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        config.onUpgrade(new DatabaseHandle(db), oldVersion, newVersion);
    }
}
