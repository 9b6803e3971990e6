/*
 * Collection helpers: one builds a set of distinct elements that keeps first-seen order, and the
 * other joins elements into one string.
 */
package unnamed;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

public final class ProtoStructs {
    private ProtoStructs() {
    }

    /**
     * The distinct elements in their first order.
     */
    public static Set toSet(Collection elements) {
        // A later duplicate is dropped, so [b, a, b] gives [b, a].
        return new LinkedHashSet(elements);
    }

    /**
     * Joins the elements with separator between them, inside prefix and postfix; transform, when
     * given, turns each element into its text. A null prefix, postfix or transform takes its
     * default (none); mask marks the defaulted arguments of the generated form and adds nothing
     * to the nulls.
     */
    public static String joinToString(Iterable elements, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function<Object, CharSequence> transform, int mask) {
        StringBuilder text = new StringBuilder();
        if (prefix != null) {
            text.append(prefix);
        }
        boolean first = true;
        for (Object element : elements) {
            // The separator goes before every element but the first; [1, 2, 3] with ", ", "[" and
            // "]" gives "[1, 2, 3]", and no elements give just the prefix and postfix.
            if (!first) {
                text.append(separator);
            }
            first = false;
            text.append(transform != null ? transform.apply(element) : String.valueOf(element));
        }
        if (postfix != null) {
            text.append(postfix);
        }
        return text.toString();
    }
}
