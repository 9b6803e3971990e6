/*
 * Defers building an OpenHelper until getDatabase first asks for one, using the Lazy created in
 * the constructor. close and setWriteAheadLoggingEnabled act on the helper only when it already
 * exists, so neither of them forces it to be created.
 */
package unnamed;

import android.content.Context;

public final class LazySqliteDatabase implements SupportDatabase {
	public final Context context;
	public final String name;
	public final DatabaseConfig config;
	public final boolean readOnly;
	public final boolean encrypted;


	public final Lazy helper;
	public boolean writeAheadLogging;


	public LazySqliteDatabase(Context context, String name, DatabaseConfig config, boolean readOnly, boolean encrypted) {
		this.context = context;
		this.name = name;
		this.config = config;
		this.readOnly = readOnly;
		this.encrypted = encrypted;
		this.helper = new Lazy(new LazyInitializer(1, this));
	}

	@Override
	public DatabaseHandle getDatabase() {
		return ((OpenHelper) helper.get()).getSupportDatabase(true);
	}

	@Override
	public void close() {
		if (helper.state != LazyState.NOT_INITIALIZED) {
			OpenHelper openHelper = (OpenHelper) helper.get();
			openHelper.close();
		}
	}

	@Override
	public void setWriteAheadLoggingEnabled(boolean enabled) {
		if (helper.state != LazyState.NOT_INITIALIZED) {
			OpenHelper openHelper = (OpenHelper) helper.get();
			openHelper.setWriteAheadLoggingEnabled(enabled);
		}
		// The flag is stored whether or not the helper has been created yet.
		writeAheadLogging = enabled;
	}
}
