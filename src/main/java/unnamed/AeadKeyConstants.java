/*
 * Builds one key template from a type URL in the static initializer and shares it between the AEAD
 * key manager and the key parser. The private and public key managers are built from primitive
 * classes instead.
 */
package unnamed;

public abstract class AeadKeyConstants {
    public static final PrivateKeyManager privateKeyManager;
    public static final AeadKeyManager aeadKeyManager;
    public static final PublicKeyManager publicKeyManager;
    public static final TypedKeyParser keyParser;

    static {
        KeyTemplateFactory aeadKeyTemplate = KeyTemplates.fromTypeUrl("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key");
        privateKeyManager = new PrivateKeyManager(PrivateKeyPrimitive.class);
        aeadKeyManager = new AeadKeyManager(aeadKeyTemplate);
        publicKeyManager = new PublicKeyManager(PublicKeyPrimitive.class);
        keyParser = new TypedKeyParser(aeadKeyTemplate, new ProtoKeyDecoder());
    }
}
