/*
 * Supplies the deferred values behind Lazy, chosen by kind: a database OpenHelper, or a number
 * that orders versions. The owner object carries the inputs.
 */
package unnamed;

import java.math.BigInteger;

/**
 * The initializers behind Lazy: kind 1 creates the OpenHelper of a LazySqliteDatabase, kind 4
 * computes the comparable value of a Version.
 */
public final class LazyInitializer {
    public final int kind;
    public final Object owner;

    public LazyInitializer(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public Object get() {
        // Any kind other than 1 is handled as kind 4, and its owner is cast to Version.
        if (kind == 1) {
            LazySqliteDatabase database = (LazySqliteDatabase) owner;
            OpenHelper helper = new OpenHelper(database.context, database.name, database.config);
            // The flag set before the helper existed takes effect now.
            helper.setWriteAheadLoggingEnabled(database.writeAheadLogging);
            return helper;
        }
        // Kind 4: major, minor and patch as 32-bit digits of one number, so the number orders
        // versions by major, then minor, then patch. The pre-release is left out, as in equals.
        Version version = (Version) owner;
        // BigInteger avoids 64-bit overflow across three 32-bit digits. Example: 1.2.3 gives 2^64
        // + 2·2^32 + 3, and 1.10.0 ranks above 1.9.99 because 10·2^32 exceeds 9·2^32 + 99. The
        // order holds while minor and patch stay within 0 to 2^32−1.
        return BigInteger.valueOf(version.major).shiftLeft(32).add(BigInteger.valueOf(version.minor))
                .shiftLeft(32).add(BigInteger.valueOf(version.patch));
    }
}
