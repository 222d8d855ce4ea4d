/*
 * Handlers receive each reported Message or Trace. Every default method passes this handler, and
 * the message or trace where there is one, to a static function in HandlerHooksKt, and the two
 * handle methods return its boolean.
 */
package com.sankuai.saas.foundation.log;

public interface Handler {

    default boolean handle(Message message) {
        return HandlerHooksKt.interceptMessage(this, message);
    }

    default boolean handle(Trace trace) {
        return HandlerHooksKt.interceptTrace(this, trace);
    }

    default void onDestroy() {
        HandlerHooksKt.onStart(this);
    }

    default void upload() {
        HandlerHooksKt.onStop(this);
    }
}
