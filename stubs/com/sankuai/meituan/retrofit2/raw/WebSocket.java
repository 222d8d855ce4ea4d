// Stand-in for the network library's web socket: the factory type the network kernel hands out.
package com.sankuai.meituan.retrofit2.raw;

import com.sankuai.meituan.retrofit2.Request;

public interface WebSocket {

    Request request();

    boolean send(String text);

    boolean close(int code, String reason);

    void cancel();

    interface Factory {
        WebSocket newWebSocket(Request request, Listener listener);
    }

    abstract class Listener {
        public void onOpen(WebSocket webSocket) {
        }

        public void onMessage(WebSocket webSocket, String text) {
        }

        public void onClosed(WebSocket webSocket, int code, String reason) {
        }

        public void onFailure(WebSocket webSocket, Throwable t) {
        }
    }
}
