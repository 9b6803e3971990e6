package unnamed;

import java.util.AbstractList;

/**
 * Base of the typed lists such as FloatList.
 */
public abstract class ListBase<E> extends AbstractList<E> {
}
