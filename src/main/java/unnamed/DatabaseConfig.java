package unnamed;

/**
 * The schema version and the callbacks that create or upgrade the database when it is opened.
 */
public abstract class DatabaseConfig {
    public final int version;

    public DatabaseConfig(int version) {
        this.version = version;
    }

    public abstract void onCreate(DatabaseHandle db);

    public abstract void onUpgrade(DatabaseHandle db, int oldVersion, int newVersion);
}
