/*
 * Turns the customer screen on or off by sending the 7-byte header followed by one status byte,
 * 0x01 for on or 0x00 for off, so 8 bytes in total. The 4-byte reply goes through the inherited
 * check, which succeeds only on "true".
 */
package com.sankuai.erp.core.assistant.screen;

import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.KeepThis;

import java.io.ByteArrayOutputStream;

/**
 * 设置顾客屏开启关闭任务
 *
 */
@KeepThis
public class SwitchScreenTask extends ScreenAssistantPlugin.ScreenTask {

    //指令
    private static final byte[] SWITCH_INSTRUCTION = {27, 'c', '@', 'O', 'L', 'E', 'D'};

    //结果集大小
    private static int RESULT_SIZE = 4;

    //开关状态
    private static final byte SWITCH_ON = 0x01;
    private static final byte SWITCH_OFF = 0x00;

    /**
     * The requested state; true means on.
     */
    private boolean mSwitchStatus;

    public SwitchScreenTask(String uid, boolean switchStatus) {
        super(uid, RESULT_SIZE);
        mSwitchStatus = switchStatus;
    }

    @Override
    byte[] buildInstruction() throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            outputStream.write(SWITCH_INSTRUCTION);
            // The single status byte follows the header immediately.
            outputStream.write(mSwitchStatus ? SWITCH_ON : SWITCH_OFF);
            return outputStream.toByteArray();
        } finally {
            CloseableUtil.closeQuietly(outputStream);
        }
    }

    @Override
    boolean isValid() throws Exception {
        // A boolean state has no invalid value, so the task always passes.
        return true;
    }
}
