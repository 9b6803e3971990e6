/*
 * Holds a method call's name and arguments in mutable fields.
 */
package unnamed;

import java.util.Map;

/**
 * A method call: its name and its arguments. findNativeLib reuses the same pair to hand back an
 * open APK (in method) with the library's entry (in arguments).
 */
public final class MethodCallData {
    public Object method;
    public Object arguments;

    /**
     * The int and the boolean come from the generated default-argument form and carry nothing.
     */
    public MethodCallData(Object method, Object arguments, int mask, boolean marker) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * Leaves method and arguments null for the caller to fill in.
     */
    public MethodCallData(int mask, boolean marker) {
    }

    /**
     * The value under key when the arguments are a map, else null.
     */
    public Object argument(String key) {
        // Null comes back for a missing key, for a key mapped to null, and for any arguments that
        // are not a map.
        return arguments instanceof Map ? ((Map) arguments).get(key) : null;
    }
}
