/*
 * Describes a reference to a function by its receiver, declaring class, name and JVM signature. It
 * also has a slot for the reference's reflective view. Subclasses supply reflect(), and the
 * reflected field is where a computed view can be kept for later calls.
 */
package unnamed;

/**
 * What a reference to a function names: the bound receiver (or Unbound.NO_RECEIVER), the class
 * that declares it, its name and its JVM signature. `reflected` caches the result of reflect().
 */
public abstract class FunctionReferenceBase {
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    /** Bit 0 of the reference's flags: the function is declared at the top level of a file. */
    public final boolean isTopLevel;
    /**
     * Starts null and is public and mutable; nothing in this class fills it, so any caching is
     * left to reflect() implementations.
     */
    public FunctionReflection reflected;

    public FunctionReferenceBase(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    /**
     * The reflective view of this reference.
     */
    public abstract FunctionReflection reflect();

    /**
     * The declaring class.
     */
    public Object getOwner() {
        // Returns the Class given at construction, typed as Object.
        return owner;
    }
}
