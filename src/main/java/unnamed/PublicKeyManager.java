/*
 * Holds the primitive class handed in at construction and has no other state or behavior.
 */
package unnamed;

/**
 * Manages public keys; holds the class of the primitive they make.
 */
public final class PublicKeyManager {
    public final Class primitiveClass;

    public PublicKeyManager(Class primitiveClass) {
        this.primitiveClass = primitiveClass;
    }
}
