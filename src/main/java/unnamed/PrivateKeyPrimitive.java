package unnamed;

/**
 * The primitive that PrivateKeyManager's keys make.
 */
public interface PrivateKeyPrimitive {
}
