/*
 * Logs error messages, all under one fixed tag.
 */
package unnamed;

import android.util.Log;

public final class Logs {
    private Logs() {
    }

    public static void error(String message) {
        Log.e("CartaxAuto", message);
    }
}
