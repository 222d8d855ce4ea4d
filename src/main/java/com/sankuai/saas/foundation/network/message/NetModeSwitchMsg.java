/*
 * Immutable message carrying the current network mode as an int.
 */
package com.sankuai.saas.foundation.network.message;

import androidx.annotation.Keep;

@Keep
public final class NetModeSwitchMsg {

  public final int curNetMode;

  public NetModeSwitchMsg(int curNetMode) {
    this.curNetMode = curNetMode;
  }
}
