/*
 * Plain immutable pair of a keystore alias and the SecretKey loaded under it, with no logic of its
 * own.
 */
package unnamed;

import javax.crypto.SecretKey;

/**
 * The master key that encrypted preferences use, kept in the Android keystore under alias.
 */
public final class StorageKey {
    public final String alias;
    public final SecretKey key;

    public StorageKey(String alias, SecretKey key) {
        this.alias = alias;
        this.key = key;
    }
}
