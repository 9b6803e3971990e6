package unnamed;

/**
 * Marks a list whose elements are floats.
 */
public interface FloatSupport {
}
