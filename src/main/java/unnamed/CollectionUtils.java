package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CollectionUtils {
    /**
     * A new list holding the items, so the source can change afterwards without touching it.
     */
    public static <T> List<T> toList(Iterable<T> items) {
        ArrayList<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }
}
