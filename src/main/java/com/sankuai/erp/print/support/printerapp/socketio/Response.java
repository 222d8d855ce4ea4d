/*
 * Generic reply holder pairing an action value with typed content. sendRequest fills one from each
 * reply.
 */
package com.sankuai.erp.print.support.printerapp.socketio;

import androidx.annotation.Keep;

/** 通用响应数据结构 */
@Keep
public class Response<T> {

  /** 请求行为 */
  private int mAction;

  /** 返回内容 */
  private T mContent;

  /**
   * Copies both references from other, so the content object is shared, and returns this for
   * chaining.
   */
  Response<T> copyFrom(Response<T> other) {
    mAction = other.getAction();
    mContent = other.getContent();
    return this;
  }

  public int getAction() {
    return mAction;
  }

  public T getContent() {
    return mContent;
  }

  public void setAction(int action) {
    this.mAction = action;
  }

  public void setContent(T content) {
    this.mContent = content;
  }
}
