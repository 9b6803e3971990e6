/*
 * Wraps delegate so that iteration yields elements cast to String. delegate must be set before
 * use, and a non-string element makes next throw ClassCastException.
 */
package unnamed;

import java.util.Iterator;

/**
 * A read-only iterator over delegate's elements as strings.
 */
public final class StringIterator implements Iterator {
    public Iterator delegate;

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public Object next() {
        return (String) delegate.next();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
