/*
 * Response callback that draws a random UUID once at construction. sendRequest matches the reply
 * by that UUID, so each request needs its own instance.
 */
package com.sankuai.erp.print.support.printerapp.socketio;

import androidx.annotation.Keep;

import java.util.UUID;

/**
 * Web Socket 请求时候的响应行为
 */
@Keep
public abstract class UUIDResponseCallback<T> implements ResponseCallback<T> {

  /** 包含于{@link com.sankuai.data.SocketMessage}中的属性 */
  private String uuid;

  public UUIDResponseCallback() {
    uuid = UUID.randomUUID().toString();
  }

  public String getUuid() {
    return uuid;
  }
}
