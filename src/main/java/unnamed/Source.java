package unnamed;

/**
 * Something that data is read from.
 */
public interface Source {
}
