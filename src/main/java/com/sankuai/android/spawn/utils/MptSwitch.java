/*
 * Exposes one on/off state that callers read through isEnabled.
 */
package com.sankuai.android.spawn.utils;

public interface MptSwitch {

  boolean isEnabled();
}
