// The IM SDK's long-connection states, as the app's IM bundle and bridge read them.
package com.sankuai.xm.im.connection;

public enum ConnectStatus {
    NONE_NET,
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    AUTH_FAILURE,
    KICKOFF,
    LOGOFF
}
