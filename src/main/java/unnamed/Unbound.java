/*
 * A single shared marker, reachable only as NO_RECEIVER because the constructor is private.
 */
package unnamed;

/**
 * The receiver of a function reference that is bound to no object.
 */
public final class Unbound {
    public static final Unbound NO_RECEIVER = new Unbound();

    private Unbound() {
    }
}
