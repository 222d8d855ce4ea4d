/*
 * Holds the link id, selector and callback handler shared by a network link, with empty hooks for
 * packets, errors, connection changes, start, stop and idle that subclasses override. Only
 * notifyStatus acts, passing its values to the handler.
 */
package com.sankuai.xm.login.net;

import java.nio.channels.Selector;

public class NetLinkBase
{
    /**
     * Buffer sizes of 64 KiB and 128 KiB (65536 and 131072 bytes).
     */
    public static final int SMALL_BUFFER_SIZE = 1024 * 64;
    public static final int LARGE_BUFFER_SIZE = 1024 * 128;
    
    public static final int DEFAULT_PORT = 2001;

    protected int linkId;

    protected Selector selector;
    
    protected INetLinkHandler handler;
    
    public NetLinkBase(int linkId, Selector selector, INetLinkHandler handler)
    {
        this.linkId = linkId;
        this.selector = selector;
        this.handler = handler;
    }
    
    public void onPacket(String callbackId, byte[] data, int offset, int length)
    {
        
    }

    public void onError(String errMsg)
    {

    }
    
    public void onConnectionChanged(boolean isLongLink, int status)
    {

    }

    public void onConnectFailed(String host, int port)
    {

    }

    public int getLinkId()
    {
        return linkId;
    }

    public void onStart()
    {
    }

    public void onStop()
    {
    }
    
    public void notifyStatus(int status, int reason)
    {
        handler.onStatus(status, reason);
    }

    public void onIdle()
    {
    }

    /**
     * Bundles a packet's callback id with the slice of the data array from offset for length
     * bytes, keeping a reference to the array rather than a copy.
     */
    protected class DataHolder
    {
        String callbackId;
        byte[] data;
        int offset;
        int length;

        protected DataHolder(String callbackId, byte[] data, int offset, int length)
        {
            this.callbackId = callbackId;
            this.data = data;
            this.offset = offset;
            this.length = length;
        }
    }
}
