/*
 * Config slot keyed by a string and bound to a handler of DebugValueSlot; self returns this so the
 * generic base class gets the concrete type.
 */
package com.meituan.android.mrn.config.handler;

import com.meituan.android.mrn.utils.config.IConfigHandler;
import com.meituan.android.mrn.utils.config.ValueSlotWithHandler;

public class DebugValueSlot extends ValueSlotWithHandler<DebugValueSlot> {

    private final String key;

    public DebugValueSlot(IConfigHandler<DebugValueSlot> handler, String key) {
        super(handler);
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    @Override
    protected DebugValueSlot self() {
        return this;
    }
}
