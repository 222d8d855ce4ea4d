/*
 * Receives the content of an incoming message for one registered action.
 */
package com.sankuai.erp.print.support.printerapp.socketio;

/** Socket消息接收回调函数 */
public interface ReceiveMessageCallback {

  public void onMessage(String msg);
}
