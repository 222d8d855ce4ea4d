package com.sankuai.titans;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DebuggerTest {

    @Test
    public void debugModeLapsesFourHoursAfterItWasTurnedOn() {
        Debugger debugger = Debugger.getInstance();
        debugger.setEnabled(true);
        assertTrue(debugger.isEnabled());

        debugger.setEnabledTime(System.currentTimeMillis() - 4 * 3600 * 1000L - 1);
        assertFalse(debugger.isEnabled());
        // once lapsed it stays off, even with a recent time, until turned on again
        debugger.setEnabledTime(System.currentTimeMillis());
        assertFalse(debugger.isEnabled());
    }
}
