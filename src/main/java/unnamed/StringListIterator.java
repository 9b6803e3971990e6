/*
 * Bidirectional counterpart of StringIterator: movement and index queries go straight to delegate,
 * each returned element is cast to String, and every mutating call throws.
 */
package unnamed;

import java.util.ListIterator;

/**
 * A read-only list iterator over delegate's elements as strings.
 */
public final class StringListIterator implements ListIterator {
    /**
     * Must be assigned before any call, since nothing here checks it for null.
     */
    public ListIterator delegate;

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public Object next() {
        // A non-string element fails here with ClassCastException, and the same element fails the
        // same way in previous.
        return (String) delegate.next();
    }

    @Override
    public boolean hasPrevious() {
        return delegate.hasPrevious();
    }

    @Override
    public Object previous() {
        return (String) delegate.previous();
    }

    @Override
    public int nextIndex() {
        return delegate.nextIndex();
    }

    @Override
    public int previousIndex() {
        return delegate.previousIndex();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Object element) {
        throw new UnsupportedOperationException();
    }
}
