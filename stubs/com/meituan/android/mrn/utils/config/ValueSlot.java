// Stand-in for the MRN config library: one source of a config key's value (debug, horn, custom).
package com.meituan.android.mrn.utils.config;

import java.lang.reflect.Type;

public abstract class ValueSlot {

    private ValueStorage storage;

    public abstract boolean existsValue();

    public abstract Object getValue();

    /** The type of the key this slot belongs to, or null before it is attached. */
    public Type getType() {
        return storage != null ? storage.getType() : null;
    }

    public ValueStorage getStorage() {
        return storage;
    }

    protected void attach(ValueStorage storage) {
        this.storage = storage;
    }

    protected void detach() {
        this.storage = null;
    }

    /** Tells the key's storage that this slot's value changed. */
    public void notifyValueChanged() {
        ValueStorage current = storage;
        if (current != null) {
            current.onSlotValueChanged(this);
        }
    }
}
