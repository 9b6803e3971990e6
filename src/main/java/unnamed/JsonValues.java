/*
 * Converts any Java value into a form that org.json can serialize.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Turns Java values into the values org.json writes.
 */
public final class JsonValues {
    private JsonValues() {
    }

    /**
     * Lists, maps and arrays become JSON arrays and objects with their elements wrapped in turn,
     * null becomes JSONObject.NULL, and JSON values, numbers, booleans and strings stay as they are.
     */
    public static Object wrap(Object value) {
        // Hands the value wholly to JSONObject.wrap, so values it cannot convert are handled as
        // that method handles them.
        return JSONObject.wrap(value);
    }
}
