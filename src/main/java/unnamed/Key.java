/*
 * Names a preference, with equality by name so a Key works as a map key.
 */
package unnamed;

/**
 * The name of a preference; keys with the same name are equal.
 */
public final class Key {
    public final String name;

    public Key(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        // name must be non-null; keys with equal names are equal, and hashCode follows the name to
        // match.
        return other instanceof Key && name.equals(((Key) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
