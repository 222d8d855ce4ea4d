package com.sankuai.xm.login.net;

/**
 * Base of the connection queues; each queue names its type.
 */
public abstract class SocketQueueBase
{
    public abstract String getType();
}
