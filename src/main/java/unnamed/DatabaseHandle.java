package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * An open platform SQLite database.
 */
public final class DatabaseHandle {
    public final SQLiteDatabase db;

    public DatabaseHandle(SQLiteDatabase db) {
        this.db = db;
    }
}
