/*
 * Control task whose command is a fixed buffer of BITMAP_SIZE zero bytes and which expects no
 * reply bytes.
 */
package com.sankuai.erp.core.assistant.control;

import java.util.Arrays;

/**
 * 退出image位图模式任务
 *
 */
public class ExitBitmapModeTask extends DriverControlPlugin.ControlTask {

    private static final int BITMAP_SIZE = 2400;

    /**
     * A single static array that getControlData returns directly, so every instance and every
     * caller shares it.
     */
    private static final byte[] CONTROL_DATA = new byte[BITMAP_SIZE];

    ExitBitmapModeTask() {
        Arrays.fill(CONTROL_DATA, (byte) 0);
    }

    @Override
    byte[] getControlData() {
        return CONTROL_DATA;
    }

    @Override
    int resultSize() {
        return 0;
    }
}
