/*
 * Bundles several unrelated callbacks in one class. A type code fixed at construction picks the
 * behaviour of some of them: which JCA engine createCryptoInstance returns, and whether the
 * logging methods stay silent (type 18). The class also hands out one shared TripStore through
 * double-checked locking and builds LazySqliteDatabase objects from a configuration. It converts
 * string lists to and from Base64 Java serialization and supplies summaries for list preferences.
 * Checked exceptions on the serialization paths are rethrown unchecked through sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import cct.cartax.cartax_reborn.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;

public final class ProfileHelper
        implements DatabaseFactory, ProviderFactory, ProfileLogger, ResultHandler, SummaryProvider {
    public static ProfileHelper instance;
    private static final String TAG = "ProfileInstaller";
    /**
     * Chooses the branch taken in createCryptoInstance, decodeList, encodeList and the two logging
     * methods.
     */
    public final int type;

    public ProfileHelper(int type) {
        this.type = type;
    }

    private void onStart() {
    }

    private void onResult(int code, Object data) {
    }

    @Override
    public void onRequest(MethodCallData call, ResultCallback result) {
        // Every call is answered with a null success and nothing else happens.
        result.success(null);
    }

    public TripStore getDatabase(Context context) {
        var store = TripStore.instance;
        // Fast path without the lock; the second check under the class-wide lock stops two callers
        // on any helpers from both creating the store.
        if (store != null) return store;
        synchronized (ProfileHelper.class) {
            var existing = TripStore.instance;
            if (existing == null) {
                // The store is built on the application context rather than on the passed one,
                // with a fixed database name and version 2. requireNonNull throws if no
                // application context is available.
                TripStore created = new TripStore(Objects.requireNonNull(context.getApplicationContext()), "cartax_auto.db", null, 2);
                TripStore.instance = created;
                return created;
            } else {
                return existing;
            }
        }
    }

    @Override
    public SupportDatabase create(SupportConfig configuration) {
        // The configuration's callback is passed as the DatabaseConfig. Nothing is opened here;
        // the returned object opens its helper on its first getDatabase.
        return new LazySqliteDatabase(
                configuration.context, configuration.name, configuration.callback, configuration.readOnly, configuration.encrypted
        );
    }

    @Override
    @SuppressWarnings("deprecation")
    public Object createCryptoInstance(String algorithm, Provider provider) throws NoSuchAlgorithmException {
        // Types 0 to 4 pick KeyAgreement, KeyFactory, KeyPairGenerator, Mac and MessageDigest. Any
        // other type, including a negative one, falls through to Signature. A null provider uses
        // the default provider lookup, while a given provider must supply the algorithm itself.
        // For example, type 3 with "HmacSHA256" and a null provider returns
        // Mac.getInstance("HmacSHA256"). An unknown algorithm propagates NoSuchAlgorithmException.
        return switch (this.type) {
            case 0 ->
                    provider == null ? KeyAgreement.getInstance(algorithm) : KeyAgreement.getInstance(algorithm, provider);
            case 1 ->
                    provider == null ? KeyFactory.getInstance(algorithm) : KeyFactory.getInstance(algorithm, provider);
            case 2 ->
                    provider == null ? KeyPairGenerator.getInstance(algorithm) : KeyPairGenerator.getInstance(algorithm, provider);
            case 3 ->
                    provider == null ? Mac.getInstance(algorithm) : Mac.getInstance(algorithm, provider);
            case 4 ->
                    provider == null ? MessageDigest.getInstance(algorithm) : MessageDigest.getInstance(algorithm, provider);
            default ->
                    provider == null ? Signature.getInstance(algorithm) : Signature.getInstance(algorithm, provider);
        };
    }

    @Override
    public void logDiagnostics() {
        // Type 18 logs nothing, and every other type logs one debug line.
        switch (this.type) {
            case 18:
                break;
            default:
                Log.d(TAG, "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                break;
        }
    }

    @SuppressWarnings("unchecked")
    public List<String> decodeList(String string) {
        try {
            switch (this.type) {
                case 10: {
                    try {
                        // Type 10 casts the deserialized object to List<String> without a check,
                        // so a list holding non-strings only fails later, when an element is read
                        // as a String. IOException and ClassNotFoundException are wrapped in
                        // RuntimeException.
                        Object decoded = new SafeObjectInputStream(new ByteArrayInputStream(Base64.decode(string, Base64.DEFAULT))).readObject();
                        return (List<String>) decoded;
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    } catch (ClassNotFoundException ex) {
                        throw new RuntimeException(ex);
                    }
                }
                default: {
                    // Base64.decode throws IllegalArgumentException on malformed input. A decoded
                    // object that is not a List throws ClassCastException at the cast below.
                    var bytes = Base64.decode(string, Base64.DEFAULT);
                    Object decoded = new SafeObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
                    var items = (List<?>) decoded;
                    var strings = new ArrayList<String>();

                    // Only String elements are kept, and all others are dropped silently. For
                    // example, ["a", 1, null] decodes to ["a"], because null is not an instance of
                    // String.
                    for (var element : items) {
                        if (element instanceof String) {
                            strings.add((String) element);
                        }
                    }

                    return strings;
                }
            }
        } catch (Throwable thrown) {
            // Anything thrown, including a checked IOException from the default branch, is
            // rethrown unchanged without being declared.
            throw sneakyThrow(thrown);
        }
    }

    public String encodeList(List<String> list) {
        try {
            switch (this.type) {
                // Both branches write the same bytes. Type 10 wraps an IOException in
                // RuntimeException, while the other branch rethrows it as it is through
                // sneakyThrow.
                case 10: {
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        var oos = new ObjectOutputStream(baos);
                        oos.writeObject(list);
                        // flush moves the stream's buffered block data into baos. Without it,
                        // toByteArray could miss the tail of the serialized list.
                        oos.flush();
                        // Base64.DEFAULT inserts line breaks; decodeList reads with the same
                        // flags.
                        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }
                }
                default: {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    var oos = new ObjectOutputStream(baos);
                    oos.writeObject(list);
                    oos.flush();
                    return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public CharSequence provideSummary(Preference pref) {
        ListPreference listPreference = (ListPreference) pref;
        CharSequence summary;
        // If the entry is null or empty, for example when the stored value matches no entry, the
        // not_set string is shown instead. A preference that is not a ListPreference fails at the
        // cast above.
        if (TextUtils.isEmpty(listPreference.getEntry())) {
            summary = listPreference.getContext().getString(R.string.not_set);
        } else {
            summary = listPreference.getEntry();
        }

        return summary;
    }

    @Override
    public void logResult(int code, Object data) {
        // Type 18 logs nothing; every other type maps the code to a message.
        switch (this.type) {
            case 18:
                break;
            default: {
                String message;
                // Code 9 and any unknown code are logged with an empty message.
                switch (code) {
                    case 1:
                        message = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        message = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        message = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        message = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        message = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        message = "RESULT_PARSE_EXCEPTION";
                        break;
                    case 10:
                        message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                    default:
                        message = "";
                        break;
                }
                // Codes 6 to 8 are failures and carry the causing exception
                if (code != 6 && code != 7 && code != 8) {
                    Log.d(TAG, message);
                    break;
                }
                // For failure codes, data is cast to Throwable, so data that is not a Throwable
                // throws ClassCastException here.
                Log.e(TAG, message, (Throwable) data);
                break;
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens at run time and the original throwable
        // escapes as it is. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)"; the method never returns normally.
        throw (T) thrown;
    }
}
