/*
 * Stores custom config values by string key and notifies the slot registered under that key when
 * its value changes. Slots and values sit in two separate concurrent maps, so a value can be
 * written before any slot exists and still be read once a slot registers. hasValue is true only
 * when both a slot and a value exist for the key.
 */
package com.meituan.android.mrn.config.handler;

import com.meituan.android.mrn.utils.config.IConfigHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>Description: 自定义配置项,以字符串来区分大小写,请确保其唯一性,避免误覆盖</p>
 */
public class CustomConfigHandler implements IConfigHandler<CustomValueSlot> {

  protected Map<String, CustomValueSlot> slots;
  private final Map<String, Object> values;

  public CustomConfigHandler() {
    this.slots = new ConcurrentHashMap();
    this.values = new ConcurrentHashMap();
  }

  @Override
  public boolean hasValue(CustomValueSlot valueSlot) {
    String key = valueSlot.getKey();
    return this.containsSlot(key) && this.values.containsKey(key);
  }

  public void updateValue(String key, Object value) {
    // The value is kept even when no slot is registered, and only a slot present at this moment is
    // notified; a null key or value makes ConcurrentHashMap.put throw.
    this.values.put(key, value);
    CustomValueSlot slot = this.slots.get(key);
    if (slot != null) {
      slot.notifyValueChanged();
    }
  }

  @Override
  public void unregister(CustomValueSlot valueSlot) {
    String key = valueSlot.getKey();
    // Removal is by key alone, so it drops whichever slot currently holds that key, and the stored
    // value stays for a later slot.
    this.slots.remove(key);
  }

  @Override
  public Object getValue(CustomValueSlot valueSlot) {
    return this.values.get(valueSlot.getKey());
  }

  public boolean hasNoSlots() {
    return this.slots.isEmpty();
  }

  protected boolean containsSlot(String key) {
    return this.slots.containsKey(key);
  }

  @Override
  public void register(CustomValueSlot valueSlot) {
    // A second slot with the same key replaces the first, so only the newest one gets change
    // notifications.
    this.slots.put(valueSlot.getKey(), valueSlot);
  }
}
