/*
 * Keeps one message instance for building and copies it lazily after build, so each built message
 * stays unchanged by later edits.
 */
package unnamed;

/**
 * Builds a message by changing `instance` in place. build() hands out the instance itself, so
 * copyOnWrite swaps in a copy before the next change.
 */
public final class ProtoBuilder {
    public ProtoMessage instance;
    private boolean built;

    public ProtoBuilder(ProtoMessage instance) {
        this.instance = instance;
    }

    public void copyOnWrite() {
        if (built) {
            // Copying only here keeps build itself cheap, and a builder that was never built is
            // edited in place.
            instance = instance.copy();
            built = false;
        }
    }

    public ProtoMessage build() {
        built = true;
        return instance;
    }
}
