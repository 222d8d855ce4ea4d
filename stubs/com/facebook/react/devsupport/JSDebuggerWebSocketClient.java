// Stand-in for React Native's websocket client to the remote JS debugger.
package com.facebook.react.devsupport;

import okhttp3.WebSocket;

public class JSDebuggerWebSocketClient {

    /** The open socket to the debugger. */
    private WebSocket mWebSocket;
}
