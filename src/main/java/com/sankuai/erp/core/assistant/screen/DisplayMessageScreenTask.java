/*
 * Builds the customer-screen instruction that shows multi-line text. isValid has to run before
 * buildInstruction because it computes byteCount, which goes into the length byte.
 * ScreenAssistantPlugin.execute calls them in that order. The message is split on "\n", and each
 * line is encoded in GBK and limited to MAX_WIDTH bytes.
 */
package com.sankuai.erp.core.assistant.screen;

import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * 设置顾客屏信息的任务
 *
 */

public class DisplayMessageScreenTask extends ScreenAssistantPlugin.ScreenTask {

    //指令头
    private static final byte[] INSTRUCTION_HEADER = {27, 'c', 'B', 'O', 'L', 'E', 'D'};

    //结果大小
    private static int RESULT_SIZE = 5;

    /**
     * 一行最大的字节数据
     */
    private static final int MAX_WIDTH = 32;

    private static final String LINE_SEPARATOR = "\n";

    private static final int DEFAULT_OFFSET = 0;
    /**
     * 结束标识
     */
    private static final byte END_FLAG = 0x00;

    /**
     * Raw text; each "\n" starts a new screen line.
     */
    private String message;

    /**
     * 内容的字节数
     */
    private int byteCount;

    /**
     * byteCount starts at 0 and stays 0 until isValid fills it in.
     */
    public DisplayMessageScreenTask(String uid, String message) {
        super(uid, RESULT_SIZE);
        this.message = message;
        byteCount = 0;
    }

    @Override
    byte[] buildInstruction() throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {

            // Splits the same way as isValid so the line count agrees with byteCount. Trailing
            // empty lines are dropped by String.split, so "a\n" yields a single line. The length
            // byte written next is lines × 3 + byteCount, where the 3 covers each line's position,
            // offset and end byte. For example, "ab\n中" gives 2 × 3 + 4 = 10. write(int) keeps
            // only the low eight bits of that value.
            String[] lines = message.split(LINE_SEPARATOR);
            byte[] gbkBytes;
            //写入指令头
            outputStream.write(INSTRUCTION_HEADER);
            //写入整个的数据长度，根据协议，长度包含了指令注入的字节数和数据内容的字节数
            outputStream.write(lines.length * 3 + byteCount);
            // Each line is written as position (starting at 1), offset 0, its GBK bytes and a 0x00
            // terminator.
            for (int i = 0; i < lines.length; i++) {

                gbkBytes = lines[i].getBytes(Charset.forName("GBK"));

                //每一行开头的行位置，从1开始
                outputStream.write(i + 1);

                //每行的偏移量
                outputStream.write(DEFAULT_OFFSET);
                //写入该行内容
                outputStream.write(gbkBytes);
                outputStream.write(END_FLAG);
            }
            return outputStream.toByteArray();
        } finally {
            CloseableUtil.closeQuietly(outputStream);
        }
    }

    @Override
    boolean isValid() throws Exception {
        if (StringUtil.isEmpty(message)) {
            return false;
        }

        // Reset so that calling isValid more than once does not add the byte counts up again.
        byteCount = 0;

        String[] lines = message.split(LINE_SEPARATOR);
        byte[] gbkBytes;
        for (String line : lines) {

            gbkBytes = line.getBytes(Charset.forName("GBK"));

            int gbkLength = gbkBytes.length;

            // A single line over 32 GBK bytes rejects the whole message; a Chinese character takes
            // 2 bytes, so at most 16 fit.
            if (gbkLength > MAX_WIDTH) {
                return false;
            }

            byteCount += gbkLength;
        }
        return true;
    }
}
