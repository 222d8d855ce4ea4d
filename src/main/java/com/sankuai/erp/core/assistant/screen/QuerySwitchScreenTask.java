/*
 * Asks the customer screen whether it is switched on. The fixed instruction uses the same header
 * as the switch command, with a trailing byte of 2, and it expects a 5-byte reply. parseResult is
 * overridden so that only a trimmed reply of "open" counts as success, while every other outcome
 * is a failure whose message is "close".
 */
package com.sankuai.erp.core.assistant.screen;

import com.sankuai.erp.core.assistant.AssistantPlugin;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayOutputStream;

/**
 * 查询开启关闭的状态
 *
 */
public class QuerySwitchScreenTask extends ScreenAssistantPlugin.ScreenTask {

    //指令
    private static final byte[] INSTRUCTION = {27, 'c', '@', 'O', 'L', 'E', 'D', 2};

    //结果集大小
    private static int RESULT_SIZE = 5;

    private static final Logger LOGGER = LoggerFactory.getLogger("QuerySwitchScreenTask");

    private static final String ON_VALUE = "open";
    private static final String OFF_VALUE = "close";

    /**
     * There is no payload, so only the puid and the reply size are set.
     */
    public QuerySwitchScreenTask(String uid) {
        super(uid, RESULT_SIZE);
    }

    @Override
    byte[] buildInstruction() throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            outputStream.write(INSTRUCTION);
            return outputStream.toByteArray();
        } finally {
            CloseableUtil.closeQuietly(outputStream);
        }
    }

    @Override
    boolean isValid() throws Exception {
        // With no input to check, the task is always valid.
        return true;
    }

    @Override
    AssistantPlugin.Result parseResult(byte[] resultData) {
        if (resultData == null) {
            // A missing reply is reported as switched off.
            return AssistantPlugin.Result.failure(OFF_VALUE);
        }
        // Decoded with the platform default charset. trim also strips 0x00 padding and other
        // characters up to space, so a padded "open" still matches.
        String resultStr = new String(resultData).trim();
        LOGGER.info("parseResult: {}", resultStr);
        return StringUtil.equalsNullSafe(ON_VALUE, resultStr) ?
                AssistantPlugin.Result.success() : AssistantPlugin.Result.failure(OFF_VALUE);
    }
}
