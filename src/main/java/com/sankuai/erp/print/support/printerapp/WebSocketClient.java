/*
 * Holds one socket.io client, shared by every instance through a static field. The client is
 * connected to a fixed local port only when the installed print app supports it. sendData forwards
 * a string together with its action; sends made while disconnected are dropped inside
 * SocketIOClient.
 */
package com.sankuai.erp.print.support.printerapp;

import com.sankuai.data.SocketActionEnum;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.support.printerapp.socketio.SocketIOClient;
import com.sankuai.erp.print.v2.AndroidEnvironment;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import okhttp3.HttpUrl;

final class WebSocketClient {

    private static final Logger logger = LoggerFactory.getLogger(WebSocketClient.class.getSimpleName());

    private static volatile SocketIOClient client;

    /**
     * 进行WebSocket连接的初始化
     */
    void connect() {
        // When the app is too old no client is created, and if none existed before, a later
        // sendData throws IllegalStateException.
        if (!PrintAppSupportHelper.isV12Supported(AndroidEnvironment.getContext())) {
            logger.info("打印APP版本不支持Websocket传输");
            return;
        }
        // Each call replaces the shared client with a new one that is initialised and then
        // connected.
        client = new SocketIOClient();
        String serverHost = "127.0.0.1";
        int webSocketPort = 9103;
        // 创建URL
        HttpUrl url = new HttpUrl.Builder()
                .scheme("http")
                .host(serverHost)
                .port(webSocketPort)
                .build();
        client.init(url.toString());
        client.connect();
    }

    /**
     * 断开WebSocket连接
     */
    void close() {
        if (client != null) {
            client.disconnect();
        }
    }

    /**
     * 通过WebSocket传输数据
     */
    void sendData(String strData, SocketActionEnum socketActionEnum) {
        // Empty data or a null action is only logged and dropped, while a missing client is
        // treated as an error.
        if (StringUtil.isEmpty(strData) || socketActionEnum == null) {
            logger.error("数据参数异常WebSocketClient->sendData,data ={},socketActionEnum={}", strData, socketActionEnum);
            return;
        }
        if (client == null) {
            throw new IllegalStateException("未出初始化WebSocketClient：WebSocketClient->initWebSocketClient");
        }
        client.sendMessage(socketActionEnum.getAction(), strData);
    }
}
