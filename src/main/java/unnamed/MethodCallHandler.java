/*
 * Receives decoded method calls together with a result callback.
 */
package unnamed;

public interface MethodCallHandler {
    void onMethodCall(MethodCallData call, ResultCallback result);
}
