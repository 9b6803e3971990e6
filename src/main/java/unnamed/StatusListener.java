/*
 * Runnable glue between StatusTask and StatusReply: when run, it passes the task's finished result
 * string to replyStatus, which answers the pending call.
 */
package unnamed;

/**
 * Hands a finished StatusTask's result on. kind 3, the only one used, answers getPermissionStatus
 * through reply.
 */
public final class StatusListener implements Runnable {
    public final int kind;
    public final StatusTask future;
    public final StatusReply reply;

    public StatusListener(int kind, StatusTask future, StatusReply reply) {
        this.kind = kind;
        this.future = future;
        this.reply = reply;
    }

    @Override
    public void run() {
        reply.replyStatus(future.result);
    }
}
