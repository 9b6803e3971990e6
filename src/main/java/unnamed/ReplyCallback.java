/*
 * Wraps a ResultCallback to turn task outcomes into channel replies: error and notImplemented pass
 * straight through, while success inspects the type of the outcome.
 */
package unnamed;

import android.util.Log;

/**
 * Hands the outcome of a task, or an encoded reply, on to result. kind names the channel method
 * that the outcome answers. A ConnectError answers with its code; a failure answers "internal".
 */
public final class ReplyCallback implements ResultCallback {
    public final CartaxAutoHandler handler;
    public final ResultCallback result;
    public final int kind;

    public ReplyCallback(CartaxAutoHandler handler, ResultCallback result, int kind) {
        this.handler = handler;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void success(Object outcome) {
        // Checked first, so a ConnectError is never logged or passed to replyResult, and it
        // answers with no details.
        if (outcome instanceof ConnectError) {
            ConnectError error = (ConnectError) outcome;
            result.error(error.code, error.message, null);
            return;
        }
        if (outcome instanceof FailureResult) {
            // A failure is only logged here; it still goes on to replyResult below, which makes
            // the reply.
            Log.e("CartaxAuto", "task " + kind + " failed", FailureUtils.causeOf(outcome));
        }
        // A ConnectOutcome is replied as its name; any other outcome, failures included, goes to
        // replyResult as it is.
        CartaxAutoHandler.replyResult(result, outcome instanceof ConnectOutcome ? ((ConnectOutcome) outcome).name : outcome);
    }

    @Override
    public void error(String code, String message, Object details) {
        result.error(code, message, details);
    }

    @Override
    public void notImplemented() {
        result.notImplemented();
    }
}
