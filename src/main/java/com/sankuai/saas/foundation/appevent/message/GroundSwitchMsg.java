/*
 * Immutable message whose groundMode is FOREGROUND (1) or BACKGROUND (2); the constructor accepts
 * any int.
 */
package com.sankuai.saas.foundation.appevent.message;

import androidx.annotation.Keep;

@Keep
public final class GroundSwitchMsg {

  public static final int FOREGROUND = 0x1;
  public static final int BACKGROUND = 0x2;

  public final int groundMode;

  public GroundSwitchMsg(int groundMode) {
    this.groundMode = groundMode;
  }
}
