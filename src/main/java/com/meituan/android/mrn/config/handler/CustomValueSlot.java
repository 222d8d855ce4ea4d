/*
 * Config slot identified by a string key, which CustomConfigHandler uses to store, look up and
 * notify values; self returns this for the generic base.
 */
package com.meituan.android.mrn.config.handler;

import com.meituan.android.mrn.utils.config.IConfigHandler;
import com.meituan.android.mrn.utils.config.ValueSlotWithHandler;

public class CustomValueSlot extends ValueSlotWithHandler<CustomValueSlot> {

  private final String key;

  public CustomValueSlot(IConfigHandler<CustomValueSlot> handler, String key) {
    super(handler);
    this.key = key;
  }

  public String getKey() {
    return this.key;
  }

  @Override
  protected CustomValueSlot self() {
    return this;
  }
}
