/*
 * Checks that StringListView reads the backing list live and refuses every change, from add to
 * iterator remove and set.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.Test;

public class StringListViewTest {
    @Test
    public void viewReadsDelegateAndRefusesChanges() {
        List<Object> raw = new ArrayList<>(Arrays.asList("a", "b"));
        StringListView view = new StringListView(new BaseStringList(raw));
        assertEquals(Arrays.asList("a", "b"), new ArrayList<Object>(view));
        assertEquals("b", view.listIterator(1).next());
        // An element added to raw after the view was made shows in size, so the view holds no
        // copy.
        raw.add(3);
        assertEquals(3, view.size());
        assertEquals(3, view.getRaw(2));
        // get casts to String, so the Integer fails, while getRaw returns it as is.
        assertThrows(ClassCastException.class, () -> view.get(2));
        assertThrows(UnsupportedOperationException.class, () -> view.add(new Elements()));
        // Even the list from getUnderlyingElements refuses additions.
        assertThrows(UnsupportedOperationException.class, () -> view.getUnderlyingElements().add("c"));
        assertThrows(UnsupportedOperationException.class, () -> view.iterator().remove());
        assertThrows(UnsupportedOperationException.class, () -> view.listIterator(0).set("c"));
    }
}
