package com.meituan.android.mrn.config.handler;

import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.meituan.android.mrn.utils.config.IConfigHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values set by hand from the debug panel, one per config key; they win over horn and custom
 * values while debug is on.
 */
public class DebugConfigHandler implements IConfigHandler<DebugValueSlot> {

    /**
     * A debug value for a list config that holds every item (a white list that lets all through):
     * it has no elements of its own, and contains any.
     */
    public static final List<Object> CONTAINS_ALL_LIST = MRNFeatureConfigManager.wrapContains(object -> true);

    protected Map<String, DebugValueSlot> slots = new ConcurrentHashMap<>();
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    @Override
    public boolean hasValue(DebugValueSlot valueSlot) {
        return values.containsKey(valueSlot.getKey());
    }

    @Override
    public Object getValue(DebugValueSlot valueSlot) {
        return values.get(valueSlot.getKey());
    }

    public DebugValueSlot getValueSlot(String key) {
        return slots.get(key);
    }

    /** A null value clears the debug value of key. */
    public void setValue(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        DebugValueSlot slot = slots.get(key);
        if (slot != null) {
            slot.notifyValueChanged();
        }
    }

    @Override
    public void register(DebugValueSlot valueSlot) {
        slots.put(valueSlot.getKey(), valueSlot);
    }

    @Override
    public void unregister(DebugValueSlot valueSlot) {
        slots.remove(valueSlot.getKey());
    }
}
