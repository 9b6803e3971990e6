/*
 * Maps each ValueCase ordinal to a fixed switch branch number, so the branches don't depend on
 * declaration order.
 */
package unnamed;

/**
 * The readPreferences switch branch for each ValueCase ordinal; 0 has no branch.
 */
public final class ValueCaseMap {
    /**
     * Sized from values(), so every constant has a slot; one left unfilled would stay 0. Branch
     * numbers differ from both ordinals and field numbers: DOUBLE has ordinal 6, field number 7
     * and branch 3.
     */
    public static final int[] CASES = new int[ValueCase.values().length];

    static {
        CASES[ValueCase.BOOLEAN.ordinal()] = 1;
        CASES[ValueCase.FLOAT.ordinal()] = 2;
        CASES[ValueCase.DOUBLE.ordinal()] = 3;
        CASES[ValueCase.INTEGER.ordinal()] = 4;
        CASES[ValueCase.LONG.ordinal()] = 5;
        CASES[ValueCase.STRING.ordinal()] = 6;
        CASES[ValueCase.STRING_SET.ordinal()] = 7;
        CASES[ValueCase.BYTES.ordinal()] = 8;
        CASES[ValueCase.VALUE_NOT_SET.ordinal()] = 9;
    }

    private ValueCaseMap() {
    }
}
