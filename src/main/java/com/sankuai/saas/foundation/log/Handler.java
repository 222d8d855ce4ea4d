package com.sankuai.saas.foundation.log;

/**
 * LogActivator calls onDestroy on every handler when it stops, then clears its list.
 */
public interface Handler {

    boolean handle(Message message);

    boolean handle(Trace trace);

    void onDestroy();

    void upload();
}
