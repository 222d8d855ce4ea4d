// Stand-in for the long-connection network SDK's debug event codes: the shark tunnel's and its connections' events.
package com.dianping.nvnetwork.debug;

public class NVDebugEventCode {
    public static final int NV_DEBUG_EVENT_CODE_SHARK_TUNNEL_STATUS_CHANGE = 1;
    public static final int NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_ADDED = 2;
    public static final int NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_INFO_CHANGE = 3;
    public static final int NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_REMOVED = 4;
}
