/*
 * Declares an abstract random-access list type that adds a setFloat operation.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class FloatList extends ListBase implements RandomAccess, FloatSupport {
    public abstract void setFloat(float value);
}
