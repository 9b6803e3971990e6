/*
 * Links each oneof case to its field number; VALUE_NOT_SET is 0, the number getValueCase gives
 * when nothing is set. ordinalOf turns a field number back into a declaration position.
 */
package unnamed;

/**
 * Which field of Value's oneof is set, with the field numbers of the preferences file format.
 */
public enum ValueCase {
    BOOLEAN(1),
    FLOAT(2),
    INTEGER(3),
    LONG(4),
    STRING(5),
    STRING_SET(6),
    DOUBLE(7),
    BYTES(8),
    VALUE_NOT_SET(0);

    public final int number;

    ValueCase(int number) {
        this.number = number;
    }

    /**
     * A linear scan over the nine constants: 7 finds DOUBLE and returns ordinal 6, since DOUBLE is
     * declared seventh. A number no constant carries, such as 9, throws IllegalArgumentException.
     */
    public static int ordinalOf(int number) {
        for (ValueCase valueCase : values()) {
            if (valueCase.number == number) {
                return valueCase.ordinal();
            }
        }
        throw new IllegalArgumentException("Unknown value case " + number);
    }
}
