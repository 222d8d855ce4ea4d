package com.sankuai.saas.foundation.log;

/**
 * The default behaviour of a {@link Handler}: a message or trace is not consumed, so the next
 * handler still sees it, and the lifecycle hooks do nothing. Handlers forward the callbacks they
 * do not implement here.
 */
public final class HandlerHooksKt {

    private HandlerHooksKt() {
    }

    /**
     * @return false, the message is passed on
     */
    public static boolean interceptMessage(Handler handler, Message message) {
        return false;
    }

    /**
     * @return false, the trace is passed on
     */
    public static boolean interceptTrace(Handler handler, Trace trace) {
        return false;
    }

    /**
     * Called when the handler is torn down; nothing to release by default.
     */
    public static void onStart(Handler handler) {
    }

    /**
     * Called when buffered logs should be sent; nothing is buffered by default.
     */
    public static void onStop(Handler handler) {
    }
}
