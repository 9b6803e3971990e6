/*
 * Lets handlers implement only onRequest; the default onMethodCall forwards every call to it
 * unchanged.
 */
package unnamed;

/**
 * A MethodCallHandler whose calls arrive through onRequest.
 */
public interface ResultHandler extends MethodCallHandler {
    void onRequest(MethodCallData call, ResultCallback result);

    @Override
    default void onMethodCall(MethodCallData call, ResultCallback result) {
        onRequest(call, result);
    }
}
