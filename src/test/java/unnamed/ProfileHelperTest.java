/*
 * Checks behaviours that ProfileHelper and TripNotifier choose from the integer kind passed to
 * their constructors: which JCA class createCryptoInstance builds, preference summaries, string
 * encoding of lists and its failures, and logging under the ProfileInstaller tag. It also covers a
 * database that opens on first use and the single TripStore instance. Tests that touch TripStore
 * reset static state before and after.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import androidx.preference.*;
import java.io.IOException;
import java.security.*;
import java.util.*;
import javax.crypto.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProfileHelperTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void cryptoInstancesByType() throws Exception {
        // Kind t picks the factory class at the same index, so kinds 0 to 5 map to KeyAgreement
        // through Signature.
        Class<?>[] kinds = {KeyAgreement.class, KeyFactory.class, KeyPairGenerator.class, Mac.class, MessageDigest.class, Signature.class};
        String[] algs = {"DH", "RSA", "RSA", "HmacSHA256", "SHA-256", "SHA256withRSA"};
        for (int t = 0; t < 6; t++) {
            assertTrue(kinds[t].isInstance(new ProfileHelper(t).createCryptoInstance(algs[t], null)));
        }
        Provider sun = Security.getProvider("SUN");
        // A given provider is passed on, so the digest reports the SUN provider.
        assertSame(sun, ((MessageDigest) new ProfileHelper(4).createCryptoInstance("SHA-256", sun)).getProvider());
        assertEquals("AES/GCM/NoPadding", ((Cipher) TripNotifier.VARIANT_0.createCipher("AES/GCM/NoPadding", null)).getAlgorithm());
        Provider jce = Security.getProvider("SunJCE");
        assertSame(jce, ((Cipher) TripNotifier.VARIANT_0.createCipher("AES/CBC/PKCS5Padding", jce)).getProvider());
    }

    @Test
    public void summariesShowValueOrNotSet() {
        EditTextPreference text = new EditTextPreference(ctx);
        // An empty text preference summarises as "Not set"; once text is set, the summary is the
        // text itself.
        assertEquals("Not set", TripNotifier.VARIANT_0.summarize(text).toString());
        text.setText("12가3456");
        assertEquals("12가3456", TripNotifier.VARIANT_0.summarize(text).toString());
        ListPreference list = new ListPreference(ctx);
        assertEquals("Not set", new ProfileHelper(0).provideSummary(list).toString());
        list.setEntries(new CharSequence[]{"Business", "Commute"});
        list.setEntryValues(new CharSequence[]{"BUSINESS", "COMMUTE"});
        list.setValue("COMMUTE");
        // The list summary shows the entry label for the chosen value, so COMMUTE appears as
        // Commute.
        assertEquals("Commute", new ProfileHelper(0).provideSummary(list).toString());
    }

    @Test
    public void listsRoundTripAndOnlyType10KeepsNonStrings() {
        ProfileHelper plain = new ProfileHelper(0), raw = new ProfileHelper(10);
        List<String> ab = Arrays.asList("a", "b");
        assertEquals(ab, raw.decodeList(raw.encodeList(ab)));
        // Raw casts let an Integer into the list so encoding a mixed list can be tested.
        String mixed = plain.encodeList((List) new ArrayList<Object>(Arrays.asList("a", 1, "b")));
        // Kind 0 drops non-string elements on decode, so [a, 1, b] comes back as [a, b], while
        // kind 10 keeps all three.
        assertEquals(ab, plain.decodeList(mixed));
        List<String> kept = raw.decodeList(mixed);
        assertEquals(3, kept.size());
        // The kept Integer sits in a List<String>, so using it as a String fails with
        // ClassCastException.
        assertThrows(ClassCastException.class, () -> kept.get(1).length());
        // On corrupt input kind 10 wraps the IOException in a RuntimeException, while kind 0
        // throws it directly.
        assertTrue(assertThrows(RuntimeException.class, () -> raw.decodeList("AAAA")).getCause() instanceof IOException);
        assertThrows(IOException.class, () -> plain.decodeList("AAAA"));
    }

    @Test
    public void logsResultsUnlessType18() {
        new ProfileHelper(18).logDiagnostics();
        new ProfileHelper(18).logResult(1, null);
        // Kind 18 logs neither diagnostics nor results.
        assertTrue(ShadowLog.getLogsForTag("ProfileInstaller").isEmpty());
        ProfileHelper h = new ProfileHelper(0);
        IOException cause = new IOException();
        h.logDiagnostics();
        h.logResult(1, null);
        h.logResult(9, null);
        h.logResult(7, cause);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ProfileInstaller");
        // Result 9 logs an empty message; result 7 is logged at error level with the cause
        // attached.
        assertEquals(Arrays.asList("DIAGNOSTIC_PROFILE_IS_COMPRESSED", "RESULT_INSTALL_SUCCESS", "", "RESULT_IO_EXCEPTION"),
                Arrays.asList(logs.get(0).msg, logs.get(1).msg, logs.get(2).msg, logs.get(3).msg));
        assertEquals(Log.ERROR, logs.get(3).type);
        assertSame(cause, logs.get(3).throwable);
        // For result 6 the second argument is cast to Throwable, so a string fails.
        assertThrows(ClassCastException.class, () -> h.logResult(6, "not a throwable"));
    }

    @Test
    public void lazyDatabaseOpensOnFirstUseOnly() {
        int[] created = {0};
        // onCreate counts calls so the test can see that the database is created exactly once.
        DatabaseConfig callback = new DatabaseConfig(1) {
            public void onCreate(DatabaseHandle db) { created[0]++; }
            public void onUpgrade(DatabaseHandle db, int from, int to) { }
        };
        LazySqliteDatabase db = (LazySqliteDatabase) new ProfileHelper(0).create(new SupportConfig(ctx, "lazy.db", callback, false, false));
        // Closing and enabling write-ahead logging before first use neither opens nor creates the
        // file, yet the setting holds once getDatabase opens it.
        db.close();
        db.setWriteAheadLoggingEnabled(true);
        assertEquals(LazyState.NOT_INITIALIZED, db.helper.state);
        assertFalse(ctx.getDatabasePath("lazy.db").exists());
        // The first getDatabase opens the database and runs onCreate.
        SQLiteDatabase sql = db.getDatabase().db;
        assertEquals(1, created[0]);
        assertTrue(sql.isWriteAheadLoggingEnabled());
        db.close();
        // Closing after use closes the underlying SQLiteDatabase.
        assertFalse(sql.isOpen());
    }

    @Test
    public void tripStoreIsOneInstance() {
        // reset clears TripStore.instance so a new store is made; the final reset closes it for
        // later tests.
        TestApp.reset();
        TripStore store = new ProfileHelper(0).getDatabase(ctx);
        // ProfileHelper.getDatabase and TripStore.factory return the same instance.
        assertSame(store, TripStore.factory.getDatabase(ctx));
        TestApp.reset();
    }
}
