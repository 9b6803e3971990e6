package unnamed;

/**
 * Marks a type as a function object.
 */
public interface MarkerInterface {
}
