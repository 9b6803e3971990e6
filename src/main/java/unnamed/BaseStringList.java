package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * The list that a StringListView reads; it hands out its elements as stored.
 */
public final class BaseStringList {
    public final List list;

    public BaseStringList(List list) {
        this.list = list;
    }

    public Object get(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }

    public Iterator iterator() {
        return list.iterator();
    }

    public ListIterator listIterator(int index) {
        return list.listIterator(index);
    }
}
