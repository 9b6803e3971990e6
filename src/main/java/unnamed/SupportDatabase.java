/*
 * Minimal database contract: get the open handle, toggle write-ahead logging, and close.
 */
package unnamed;

/**
 * A database whose open connection is handed out by getDatabase.
 */
public interface SupportDatabase {
    DatabaseHandle getDatabase();

    void close();

    void setWriteAheadLoggingEnabled(boolean enabled);
}
