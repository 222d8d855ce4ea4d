// Stand-in for React Native's JS executor that runs the bundle in a remote debugger over a websocket.
package com.facebook.react.devsupport;

public class WebsocketJavaScriptExecutor {

    /** The debugger connection. */
    private JSDebuggerWebSocketClient mWebSocketClient;
}
