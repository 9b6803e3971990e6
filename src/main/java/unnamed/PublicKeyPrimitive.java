package unnamed;

/**
 * The primitive that PublicKeyManager's keys make.
 */
public interface PublicKeyPrimitive {
}
