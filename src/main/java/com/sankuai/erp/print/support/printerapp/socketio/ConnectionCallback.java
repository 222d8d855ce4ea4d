/*
 * Receives connect and disconnect events from SocketIOClient's socket.
 */
package com.sankuai.erp.print.support.printerapp.socketio;

/** Socket链接事件回调函数 */
public interface ConnectionCallback {

  public void onConnect();

  public void onDisconnect();
}
