/*
 * Builds the instruction that sets the customer-screen QR content: a fixed header, the GBK bytes
 * of the message and a 0x00 terminator. isValid accepts a non-empty message of at most MAX_BYTES
 * GBK bytes. The 4-byte reply is parsed by the inherited parseResult, which succeeds only when the
 * trimmed reply is "true".
 */
package com.sankuai.erp.core.assistant.screen;

import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * 设置顾客屏二维码内容的任务
 *
 */

public class QrMessageScreenTask extends ScreenAssistantPlugin.ScreenTask {

    //最大字节数
    private static int MAX_BYTES = 64;

    //结果大小
    private static int RESULT_SIZE = 4;

    //指令
    private static final byte[] INSTRUCTION = {27, 's', 'B', 'E', (byte) 0x92, (byte) 0x99, 29, 'I', 'I'};

    //结束标识
    private static final byte END_FLAG = 0x00;
    /**
     * Content encoded as-is into the QR payload.
     */
    private String message;

    public QrMessageScreenTask(String uid, String message) {
        super(uid, RESULT_SIZE);
        this.message = message;
    }

    @Override
    byte[] buildInstruction() throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {

            outputStream.write(INSTRUCTION);
            // The same GBK encoding that isValid measures, so the checked length matches the bytes
            // sent.
            outputStream.write(message.getBytes(Charset.forName("GBK")));
            outputStream.write(END_FLAG);
            return outputStream.toByteArray();
        } finally {

            CloseableUtil.closeQuietly(outputStream);
        }
    }

    /**
     * 二维码信息的有效性
     *
     * @return 协议中的有效性
     */
    @Override
    boolean isValid() throws Exception {

        // A null or empty message is rejected before the GBK length is measured.
        return !StringUtil.isEmpty(message) && message.getBytes(Charset.forName("GBK")).length <= MAX_BYTES;
    }
}
