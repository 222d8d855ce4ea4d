/*
 * Sends the fixed instruction that puts the customer screen into reversed display mode, with no
 * payload. It expects a 4-byte reply, which the inherited parseResult treats as success only when
 * it trims to "true".
 */
package com.sankuai.erp.core.assistant.screen;

import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.KeepThis;

import java.io.ByteArrayOutputStream;

/**
 * 设置顾客屏反转模式的任务
 *
 */
@KeepThis
public class ReverseScreenTask extends ScreenAssistantPlugin.ScreenTask {
    //指令
    private static final byte[] REVERSE_INSTRUCTION = {27, 'c', 'A', 'O', 'L', 'E', 'D'};
    //结果大小
    private static int RESULT_SIZE = 4;
    /**
     * Takes only the puid; the reply size is fixed at 4.
     */
    public ReverseScreenTask(String uid) {
        super(uid, RESULT_SIZE);
    }

    @Override
    byte[] buildInstruction() throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            outputStream.write(REVERSE_INSTRUCTION);
            return outputStream.toByteArray();
        } finally {
            CloseableUtil.closeQuietly(outputStream);
        }
    }

    /**
     * 此时的有效性没有确定
     *
     * @return 有效性
     */
    @Override
    boolean isValid() throws Exception {
        // There is no input to validate, so the task always passes.
        return true;
    }
}
