/*
 * Starts and stops a "netTraffic" measurement by sending begin or end commands through the message
 * channel manager; only the end command passes a callback, which receives a string result.
 */
package com.meituan.mtwebkit.internal.nettraffic;

import com.meituan.mtwebkit.MTValueCallback;
import com.meituan.mtwebkit.internal.channel.MTWebViewMessageChannelManager;

public final class MTWebViewNetTraffic {
    private static final String BEGIN_ACTION = "begin";
    private static final String END_ACTION = "end";

    public static int endNetTraffic(MTValueCallback<String> callback) {
        return MTWebViewMessageChannelManager.sendCommand("netTraffic", END_ACTION, callback);
    }

    public static int beginNetTraffic() {
        return MTWebViewMessageChannelManager.sendCommand("netTraffic", BEGIN_ACTION, null);
    }
}
