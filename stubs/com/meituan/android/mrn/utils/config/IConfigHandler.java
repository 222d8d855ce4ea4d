// Stand-in for the MRN config library: a source of config values that slots of one kind read from.
package com.meituan.android.mrn.utils.config;

public interface IConfigHandler<T extends ValueSlot> {

    boolean hasValue(T valueSlot);

    Object getValue(T valueSlot);

    void register(T valueSlot);

    void unregister(T valueSlot);
}
