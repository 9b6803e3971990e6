package unnamed;

/**
 * An element in the stored form that StringList.add takes; nothing here builds one.
 */
public final class Elements {
}
