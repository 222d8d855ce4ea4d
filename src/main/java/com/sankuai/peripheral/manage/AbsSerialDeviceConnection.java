/*
 * A base class for serial connections that guards the control-line operations. Each public line
 * method rejects a null line, requires the connection to be open, and then delegates to the
 * matching subclass hook.
 */
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.manage.constant.CtrlLine;
import com.sankuai.peripheral.util.Nulls;

public abstract class AbsSerialDeviceConnection extends AbsDeviceConnection implements SerialDeviceConnection {

    public AbsSerialDeviceConnection(ExclusiveManager exclusiveManager, KnownDeviceManager knownDeviceManager, String deviceName, Exclusive exclusive) {
        super(exclusiveManager, knownDeviceManager, deviceName, exclusive);
    }

    /**
     * These methods are final, so subclasses can change only the hooks, never the null and open
     * checks.
     */
    @Override
    public final void assertLine(CtrlLine ctrlLine) {
        Nulls.requireNonNull(ctrlLine, "line is null.");
        // This throws IllegalStateException rather than returning, so callers must open first.
        if (!opened.get())
            throw new IllegalStateException("SerialDeviceConnection is not open when setLine!");
        onSetLine(ctrlLine);
    }

    @Override
    public final boolean isLineAsserted(CtrlLine ctrlLine) {
        Nulls.requireNonNull(ctrlLine, "line is null.");
        if (!opened.get())
            throw new IllegalStateException("SerialDeviceConnection is not open when getLine!");
        return onGetLine(ctrlLine);
    }

    @Override
    public final void deassertLine(CtrlLine ctrlLine) {
        Nulls.requireNonNull(ctrlLine, "line is null.");
        if (!opened.get())
            throw new IllegalStateException("SerialDeviceConnection is not open when clearLine!");
        onClearLine(ctrlLine);
    }

    protected abstract void onSetLine(CtrlLine ctrlLine);

    protected abstract boolean onGetLine(CtrlLine ctrlLine);

    protected abstract void onClearLine(CtrlLine ctrlLine);
}
