/*
 * Contract for string lists that also expose their raw stored elements, the backing list and a
 * read-only view.
 */
package unnamed;

import java.util.List;

/**
 * A list of strings that also gives its elements as stored.
 */
public interface StringList extends List {
    /**
     * The element at index as stored, without conversion.
     */
    Object getRaw(int index);

    List getUnderlyingElements();

    StringList getUnmodifiableView();

    void add(Elements element);
}
