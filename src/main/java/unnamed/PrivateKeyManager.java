/*
 * Holds the primitive class handed in at construction and has no other state or behavior.
 */
package unnamed;

/**
 * Manages private keys; holds the class of the primitive they make.
 */
public final class PrivateKeyManager {
    public final Class primitiveClass;

    public PrivateKeyManager(Class primitiveClass) {
        this.primitiveClass = primitiveClass;
    }
}
