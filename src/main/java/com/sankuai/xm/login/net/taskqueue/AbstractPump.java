package com.sankuai.xm.login.net.taskqueue;

/**
 * Drives a queue's worker thread: loop runs until quit, and wakeUp rouses a loop that waits for
 * work.
 */
public abstract class AbstractPump {

    public abstract void loop(AbstractQueue queue);

    public abstract void wakeUp();

    public abstract void quit(int flags);
}
