/*
 * Wraps the Android keystore steps for a symmetric master key: set keyAlias, call useAes256Gcm to
 * pick the size, then call build. build reuses a key already stored under the alias and generates
 * one only when none exists. It returns the alias together with its SecretKey.
 */
package unnamed;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Finds or creates an AES-GCM master key in the Android keystore under keyAlias. Where the
 * keystore is missing (as under Robolectric) build throws and callers fall back.
 */
public final class MasterKeyBuilder {
    public String keyAlias;
    public int keySize;

    public void useAes256Gcm() {
        keySize = 256;
    }

    public StorageKey build() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore must be loaded before use, and it takes no stream or password,
        // hence load(null).
        keyStore.load(null);
        // keySize is read only when a key is generated, so an existing alias keeps the size it was
        // created with.
        if (!keyStore.containsAlias(keyAlias)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The key may only encrypt and decrypt, using GCM block mode with no padding.
            generator.init(new KeyGenParameterSpec.Builder(keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(keySize)
                    .build());
            generator.generateKey();
        }
        // Android keystore entries have no password, hence the null.
        return new StorageKey(keyAlias, (SecretKey) keyStore.getKey(keyAlias, null));
    }
}
