/*
 * Wraps a socket.io connection and exchanges JSON-encoded SocketMessage objects over its "message"
 * event. init must run first: it creates the socket, the callback map, and the connect, disconnect
 * and message listeners; connect then opens the link. Incoming messages are parsed and passed to
 * the ReceiveMessageCallback registered for their action, but only driver-status and job-status
 * changes are passed on. sendMessage sends without expecting a reply. sendRequest waits for a
 * one-time event named by the caller's UUID. Neither sends anything while the socket is not
 * connected.
 */
package com.sankuai.erp.print.support.printerapp.socketio;

import com.sankuai.data.SocketActionEnum;
import com.sankuai.data.SocketMessage;
import com.sankuai.erp.core.utils.GsonUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 长链接连接类
 */
public class SocketIOClient {
  private static final String TAG = "SocketIOClient";
  private static final Logger logger = LoggerFactory.getLogger(TAG);
  /** Socket连接 */
  private Socket socket;

  /** 链接回调函数 */
  private ConnectionCallback connectionCallback;

  // key:值为定义的行为值，如{@link SocketActionEnum#getAction()}
  private Map<Integer, ReceiveMessageCallback> receiveCallbacks;

  /**
   * Only DRIVER_STATUS_CHANGE and JOB_STATUS_CHANGE reach a callback, looked up by the enum's own
   * action value; any other action, or one with no registered callback, is dropped.
   */
  private void dispatchMessage(SocketMessage message) {
    SocketActionEnum sae = SocketActionEnum.fromAction(message.getAction());
    switch (sae) {
      case DRIVER_STATUS_CHANGE:
      case JOB_STATUS_CHANGE:
        ReceiveMessageCallback callback = receiveCallbacks.get(sae.getAction());
        if (callback != null) {
          callback.onMessage(message.getContent());
        }
        break;
      default:
        break;
    }
  }

  /** 开启长链接 */
  public void connect() {
    // Without a socket from init, this does nothing.
    if (socket == null) {
      return;
    }
    socket.connect();
  }

  /** 关闭长链接 */
  public void disconnect() {
    if (socket == null) {
      return;
    }
    // Registered callbacks are dropped on disconnect, so they must be added again before messages
    // reach anyone.
    if (receiveCallbacks != null) {
      receiveCallbacks.clear();
    }
    socket.disconnect();
  }

  /**
   * Synchronized so two init calls cannot interleave when replacing the socket. Each call starts a
   * fresh callback map, so callbacks added earlier are lost. The new socket is created before the
   * old one is touched. On a URL parse error the old socket and its listeners stay, and the method
   * returns early.
   */
  public synchronized void init(String serverUrl) {
    receiveCallbacks = new ConcurrentHashMap<>();
    try {
      logger.info("socketio connect to url: " + serverUrl);
      Socket newSocket = IO.socket(serverUrl);
      if (socket != null) {
        // off() removes every listener from the old socket, so its late events no longer reach
        // this client's callbacks.
        socket.off();
        socket.disconnect();
      }
      socket = newSocket;
    } catch (URISyntaxException e) {
      logger.error("socketio init error", e);
      return;
    }

    // 连接成功的回调函数
    socket
        .on(
            "connect",
            new Emitter.Listener() {
              @Override
              public void call(Object... args) {
                logger.info("socket onConnect");
                if (connectionCallback != null) {
                  connectionCallback.onConnect();
                }
              }
            })
        // 断开链接回调函数
        .on(
            "disconnect",
            new Emitter.Listener() {
              @Override
              public void call(Object... args) {
                logger.trace(TAG, "socket onDisConnect");
                if (connectionCallback != null) {
                  connectionCallback.onDisconnect();
                }
              }
            })
        // 消息接受处理回调函数
        .on(
            "message",
            new Emitter.Listener() {

              @Override
              public void call(Object... args) {
                // Events with no arguments are ignored; the first argument is read as the JSON
                // text of a SocketMessage.
                if (args == null || args.length < 1) {
                  return;
                }
                String content = args[0].toString();
                SocketMessage socketMessage = GsonUtil.fromJson(content, SocketMessage.class);
                dispatchMessage(socketMessage);
              }
            });
  }

  /**
   * 向服务端发送消息
   *
   * @param action 消息的行为值，参看{@link SocketActionEnum}
   * @param content 消息内容，为string格式
   */
  public void sendMessage(int action, String content) {
    // Each message gets a fresh random UUID and a fixed SDK version string; nothing is sent and no
    // error is raised when not connected.
    if (isConnected()) {
      SocketMessage socketMessage = new SocketMessage();
      socketMessage.setAction(action);
      socketMessage.setContent(content);
      socketMessage.setUuid(UUID.randomUUID().toString());
      socketMessage.setSdkVersion("1.23.2-sg-038");
      String args = GsonUtil.toJson(socketMessage);
      socket.emit("message", args);
    }
  }

  /**
   * 发送消息，并以回调的uuid监听对应的响应
   */
  public void sendRequest(int actionValue, String msg, final UUIDResponseCallback<String> callback) {

    // The callback's UUID serves as the message uuid and as the event name the reply must arrive
    // on. The one-time listener is attached before emitting, so an immediate reply is not missed,
    // and it fires at most once. When not connected, nothing is sent and the callback is never
    // called.
    if (isConnected()) {
      SocketMessage socketMessage = new SocketMessage();
      socketMessage.setAction(actionValue);
      socketMessage.setContent(msg);
      socketMessage.setUuid(callback.getUuid());
      socketMessage.setSdkVersion("1.23.2-sg-038");

      String args = GsonUtil.toJson(socketMessage);
      socket.once(callback.getUuid(), new Emitter.Listener() {

        @Override
        public void call(Object... args) {
          if (args == null || args.length < 1) {
            return;
          }
          String content = args[0].toString();
          SocketMessage sMessage = GsonUtil.fromJson(content, SocketMessage.class);
          // Only the reply's action and content are passed on; its uuid is not.
          Response<String> response = new Response<String>();
          response.setAction(sMessage.getAction());
          response.setContent(sMessage.getContent());

          callback.onResponse(response);
        }
      });
      socket.emit("message", args);
    }
  }

  /** 判断当前链接是否开启 */
  private boolean isConnected() {
    if (socket == null) {
      return false;
    }
    return socket.connected();
  }

  /**
   * 向服务端发送数据
   */
  public void send(String data) {
    // Sends raw data without the connection check or SocketMessage wrapping, and needs a socket
    // from a successful init.
    socket.send(data);
  }

  /**
   * 设置Socket连接状态的回调函数
   */
  public void setConnectionCallback(ConnectionCallback c) {
    this.connectionCallback = c;
  }

  /**
   * 设置消息接受的回调函数
   *
   * @param type 消息类型，参考{@link SocketActionEnum}
   */
  public void addReceiveCallback(int type, ReceiveMessageCallback callback) {

    // The map is created in init, so init must run first; a second callback for the same type
    // replaces the first.
    receiveCallbacks.put(type, callback);
  }

}
