/*
 * Receives the reply to a request sent through SocketIOClient.sendRequest.
 */
package com.sankuai.erp.print.support.printerapp.socketio;

/** WebSocket消息反馈行为 */
public interface ResponseCallback<T> {

  public void onResponse(Response<T> response);
}
