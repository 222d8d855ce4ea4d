/*
 * Builds the instruction that sets the customer-screen message: a 9-byte header, the GBK bytes of
 * the message and a 0x00 terminator. For example, "你好" is 4 GBK bytes, so 14 bytes are sent.
 * isValid accepts a non-empty message of at most VALID_BYTE_SIZE GBK bytes. The 4-byte reply is
 * judged by the inherited "true" check.
 */
package com.sankuai.erp.core.assistant.screen;

import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.KeepThis;
import com.sankuai.erp.core.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * 设置顾客屏的任务
 *
 */
@KeepThis
public class StallMessageScreenTask extends ScreenAssistantPlugin.ScreenTask {

    //指令
    private static final byte[] STALL_MESSAGE_INSTRUCTION = {27, 's', 'B', 'E', (byte) 0x92, (byte) 0x99, 29, 'I', 'H'};
    //结果集大小
    private static int RESULT_SIZE = 4;
    //顾客屏信息可用最大字节数
    private static int VALID_BYTE_SIZE = 32;
    //结束标识
    private static final byte END_FLAG = 0x00;
    /**
     * Text that is sent as a single unit.
     */
    private String mMessage;

    public StallMessageScreenTask(String uid, String message) {
        super(uid, RESULT_SIZE);
        mMessage = message;
    }

    @Override
    byte[] buildInstruction() throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            outputStream.write(STALL_MESSAGE_INSTRUCTION);
            // Encoded in GBK, matching the length check in isValid.
            outputStream.write(mMessage.getBytes(Charset.forName("GBK")));
            outputStream.write(END_FLAG);
            return outputStream.toByteArray();
        } finally {
            CloseableUtil.closeQuietly(outputStream);
        }
    }

    /**
     * 有效性
     *
     * @return 有效性
     */
    @Override
    boolean isValid() throws Exception {
        // A null or empty message fails validation first; after that, 32 GBK bytes means at most
        // 16 Chinese characters.
        return !StringUtil.isEmpty(mMessage) && mMessage.getBytes(Charset.forName("GBK")).length <= VALID_BYTE_SIZE;
    }
}
