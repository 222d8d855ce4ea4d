// Stand-in for the MRN config library: one registered config key, its default and its slots in
// priority order; the value is the first slot that has one, else the default.
package com.meituan.android.mrn.utils.config;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ValueStorage {

    private final String key;
    private final String description;
    private final Type type;
    private final Object defaultValue;
    private final List<ValueSlot> valueSlots;

    public ValueStorage(String key, String description, Type type, Object defaultValue, List<ValueSlot> valueSlots) {
        this.key = key;
        this.description = description;
        this.type = type;
        this.defaultValue = defaultValue;
        this.valueSlots = valueSlots != null ? new ArrayList<>(valueSlots) : new ArrayList<ValueSlot>();
        for (ValueSlot slot : this.valueSlots) {
            slot.attach(this);
        }
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public Type getType() {
        return type;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public List<ValueSlot> getValueSlots() {
        return Collections.unmodifiableList(valueSlots);
    }

    public Object getValue() {
        for (ValueSlot slot : valueSlots) {
            if (slot.existsValue()) {
                Object value = slot.getValue();
                if (value != null) {
                    return value;
                }
            }
        }
        return defaultValue;
    }

    void onSlotValueChanged(ValueSlot slot) {
        // values are read on demand, so there is nothing cached to refresh
    }

    void release() {
        for (ValueSlot slot : valueSlots) {
            slot.detach();
        }
    }
}
