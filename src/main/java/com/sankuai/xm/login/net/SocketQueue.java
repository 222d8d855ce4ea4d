/*
 * Provides the single shared queue-type socket connection, created lazily on first request.
 */
package com.sankuai.xm.login.net;

/**
 * 队列连接类
 *
 */
public class SocketQueue extends SocketQueueBase
{
    private static volatile SocketQueue instance = null;
    
    /**
     * Double-checked locking; volatile ensures other threads see a fully built instance.
     */
    public static SocketQueue getInstance()
    {
        if(instance == null)
        {
            synchronized (SocketQueue.class)
            {
                if(instance == null)
                {
                    instance = new SocketQueue();
                }
            }
        }
        return instance;
    }
    
    @Override
    public String getType()
    {
        return "queue";
    }
    
}
