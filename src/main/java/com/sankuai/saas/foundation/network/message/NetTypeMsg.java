/*
 * Message carrying a NetType and answering whether it counts as connected, judged by the type's
 * numeric id.
 */
package com.sankuai.saas.foundation.network.message;

import com.sankuai.saas.foundation.network.enumeration.NetType;

public class NetTypeMsg {

  private final NetType netType;

  public NetTypeMsg(NetType netType) {
    this.netType = netType;
  }

  public boolean isConnected() {
    return isConnected(false);
  }

  /**
   * Id -1 is never connected, and with onlyTrue id -2 is not connected either, so -2 gives true
   * for isConnected() but false for isConnected(true).
   */
  public boolean isConnected(boolean onlyTrue) {
    final int id = netType.getId();
    return id != -1 && !(onlyTrue && id == -2);
  }

  public NetType getNetType() {
    return netType;
  }
}
