/*
 * Represents a function reference of fixed arity that serves as its own reflection, because
 * reflect returns this. equals compares name, signature, receiver and owner against another such
 * reference. hashCode combines owner, name and signature and leaves the receiver out.
 */
package unnamed;

public abstract class ReflectiveFunctionReference extends FunctionReferenceBase implements FunctionArity, FunctionReflection, MarkerInterface {
    public final int arity;

    public ReflectiveFunctionReference(int arity, Class owner, String name, String signature, int flags) {
        // A reference without a receiver is given the Unbound.NO_RECEIVER marker.
        this(arity, Unbound.NO_RECEIVER, owner, name, signature, flags);
    }

    public ReflectiveFunctionReference(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        // Only bit 0 of flags is passed on, as a boolean; all other bits are ignored.
        super(receiver, owner, name, signature, (flags & 1) == 1);
        this.arity = arity;
    }

    @Override
    public final FunctionReflection reflect() {
        return this;
    }

    @Override
    public final int getArity() {
        return arity;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            FunctionReflection resolved = null;
            if (other instanceof ReflectiveFunctionReference) {
                ReflectiveFunctionReference reference = (ReflectiveFunctionReference) other;
                return this.name.equals(reference.name) && this.signature.equals(reference.signature) && this.receiver.equals(reference.receiver) && this.getOwner().equals(reference.getOwner());
            } else if (other instanceof FunctionReflection) {
                // For any other FunctionReflection, the question is handed to that object, which
                // compares itself with the cached reflect() result.
                FunctionReflection reflected = this.reflected;
                if (reflected == null) {
                    this.reflected = resolved = this.reflect();
                } else {
                    resolved = reflected;
                }

                return other.equals(resolved);
            } else {
                return false;
            }
        }
    }

    @Override
    public final int hashCode() {
        int ownerHash = getOwner().hashCode() * 31;
        int combined = HashCodes.combine(name, ownerHash, 31);
        return this.signature.hashCode() + combined;
    }

    @Override
    public final String toString() {
        FunctionReflection reflected = this.reflected;
        if (reflected == null) {
            this.reflected = reflected = this.reflect();
        }

        if (reflected != this) {
            return reflected.toString();
        } else {
            String functionName = this.name;
            // The name "<init>" marks a constructor reference; any other name is reported as a
            // function.
            return "<init>".equals(functionName) ? "constructor (Kotlin reflection is not available)" : "function " + functionName + " (Kotlin reflection is not available)";
        }
    }
}
