/*
 * Abstracts the creation of JCE engine objects, so one lookup path serves every engine type by
 * algorithm name.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

/**
 * Makes a JCE engine object of the implementer's type for an algorithm; a null provider means
 * the platform's choice.
 */
public interface ProviderFactory {
    Object createCryptoInstance(String algorithm, Provider provider) throws NoSuchAlgorithmException;
}
