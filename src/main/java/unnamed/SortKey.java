/*
 * Supplies one comparable value per item, for building comparisons over several keys.
 */
package unnamed;

/**
 * One key of a sort: the value of an item that DeviceComparator compares.
 */
public interface SortKey {
    Comparable keyOf(Object item);
}
