// Stand-in for the MRN config library: a value slot whose value lives in a config handler.
package com.meituan.android.mrn.utils.config;

public abstract class ValueSlotWithHandler<T extends ValueSlotWithHandler<T>> extends ValueSlot {

    protected final IConfigHandler<T> handler;

    protected ValueSlotWithHandler(IConfigHandler<T> handler) {
        this.handler = handler;
    }

    protected abstract T self();

    @Override
    public boolean existsValue() {
        return handler.hasValue(self());
    }

    @Override
    public Object getValue() {
        return handler.getValue(self());
    }

    @Override
    protected void attach(ValueStorage storage) {
        super.attach(storage);
        handler.register(self());
    }

    @Override
    protected void detach() {
        handler.unregister(self());
        super.detach();
    }
}
