/*
 * Message codes: idle, scanning and stopped count up 0, 1, 2; timeout 0x10 sits apart.
 */
package com.android.scancenter.scan.util;

/**
 * Internal message types
 */
public interface BleScanMsg {
  public static final int MSG_IDLE = 0;
  public static final int MSG_SCANNING = MSG_IDLE + 1;
  public static final int MSG_STOPPED = MSG_SCANNING + 1;
  public static final int MSG_TIMEOUT = 0x10;
}
