package com.meituan.android.mrn.config.handler;

import com.meituan.android.mrn.utils.config.IConfigHandler;
import com.meituan.android.mrn.utils.config.ValueSlotWithHandler;

/**
 * A config key's value read from one field of a horn config: hornKey names the horn config, desc
 * the field inside its JSON.
 */
public class HornValueSlot extends ValueSlotWithHandler<HornValueSlot> {

    private final String hornKey;
    private final String desc;

    public HornValueSlot(IConfigHandler<HornValueSlot> handler, String hornKey, String desc) {
        super(handler);
        this.hornKey = hornKey;
        this.desc = desc;
    }

    public String getHornKey() {
        return hornKey;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    protected HornValueSlot self() {
        return this;
    }
}
