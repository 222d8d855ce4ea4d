/*
 * Immutable message carrying the new network state as an int code.
 */
package com.sankuai.saas.foundation.network.message;

import androidx.annotation.Keep;

/** 网络状态变化消息 */
@Keep
public final class NetStateChangedMsg {

  public final int netState;

  public NetStateChangedMsg(int netState) {
    this.netState = netState;
  }
}
