/*
 * Presents a BaseStringList as a read-only list. Reads, size and iteration go to the delegate, and
 * iterators are wrapped in StringIterator or StringListIterator. add throws, and
 * getUnmodifiableView returns the view itself.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class StringListView extends AbstractList implements StringList, RandomAccess {
    public final BaseStringList delegate;

    public StringListView(BaseStringList delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object getRaw(int index) {
        // Reads the delegate's backing list directly, bypassing the delegate's own get.
        return this.delegate.list.get(index);
    }

    @Override
    public final List getUnderlyingElements() {
        // Callers cannot change the backing list through this view, but they still see any later
        // changes made to it.
        return Collections.unmodifiableList(this.delegate.list);
    }

    @Override
    public final StringList getUnmodifiableView() {
        return this;
    }

    @Override
    public final void add(Elements element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object get(int index) {
        // A non-String element fails here with ClassCastException.
        return (String) this.delegate.get(index);
    }

    @Override
    public final int size() {
        return this.delegate.size();
    }

    @Override
    public final Iterator iterator() {
        StringIterator iterator = new StringIterator();
        iterator.delegate = this.delegate.iterator();
        return iterator;
    }

    @Override
    public final ListIterator listIterator(int index) {
        StringListIterator listIterator = new StringListIterator();
        listIterator.delegate = this.delegate.listIterator(index);
        return listIterator;
    }
}
