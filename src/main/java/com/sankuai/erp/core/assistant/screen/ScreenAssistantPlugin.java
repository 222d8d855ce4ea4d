/*
 * Runs a ScreenTask over a NetworkChannel in a fixed order: validate, build the bytes, open the
 * socket with the connect timeout, set the read timeout, send the bytes and read resultSize bytes
 * back, then let the task parse the reply. The channel is closed after every call. Unlike
 * DriverControlPlugin, failures are thrown as PrinterException rather than returned as failure
 * Results. IndexOutOfBoundsException maps to PARAM_ERROR, SocketTimeoutException maps to
 * ASSISTANT_ACTION_TIMEOUT, and any other exception is wrapped as ASSISTANT_ERROR.
 */
package com.sankuai.erp.core.assistant.screen;

import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.assistant.AssistantPlugin;
import com.sankuai.erp.core.driver.network.NetworkChannel;
import com.sankuai.erp.core.utils.KeepThis;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.net.SocketTimeoutException;

/**
 * 屏显助手统一调用管理类
 *
 */
public class ScreenAssistantPlugin implements AssistantPlugin<ScreenAssistantPlugin.ScreenTask, AssistantPlugin.Result, NetworkChannel> {

    private static final Logger LOGGER = LoggerFactory.getLogger("ScreenAssistantPlugin");

    @Override
    public AssistantPlugin.Result execute(ScreenTask task, NetworkChannel channel)
            throws PrinterException {

        if (task == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        try {
            // Validation must come before buildInstruction, because DisplayMessageScreenTask fills
            // the byteCount it needs for its length byte here.
            if (!task.isValid()) {
                LOGGER.warn("task is invalid", task.toString());
                throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
            }

            byte[] data = task.buildInstruction();

            channel.openSocket(task.getConnectTimeout());

            channel.setReadTimeout(task.getReadTimeout());

            byte[] resultData = channel.transmitWithResult(data, task.getResultSize());

            AssistantPlugin.Result result = task.parseResult(resultData);

            return result;
        } catch (PrinterException e) {
            LOGGER.error("execute exception", e);
            throw e;
        } catch (Exception e) {
            LOGGER.error("execute exception", e);
            if (e instanceof IndexOutOfBoundsException) {
                throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
            }

            if (e instanceof SocketTimeoutException) {
                throw new PrinterException(PrinterException.ErrorCode.ASSISTANT_ACTION_TIMEOUT);
            }

            // The original exception is kept as the cause.
            throw new PrinterException(PrinterException.ErrorCode.ASSISTANT_ERROR, e);
        } finally {
            // Also runs when validation fails before any socket was opened.
            channel.close();
        }
    }

    /**
     * 屏显助手任务抽象类
     */
    @KeepThis
    public static abstract class ScreenTask extends Task {

        /**
         * 连接超时
         */
        int connectTimeout = 3000;

        /**
         * 读取超时
         */
        int readTimeout = 3000;

        /**
         * 结果大小
         */
        int resultSize;

        /**
         * 设置屏显成功的返回
         */
        public static final String SUCCESS_RESULT = "true";

        /**
         * Each subclass passes its own fixed reply size, which becomes the byte count read back
         * after sending.
         */
        ScreenTask(String puid, int resultSize) {
            super(puid);
            this.resultSize = resultSize;
        }

        public int getConnectTimeout() {
            return connectTimeout;
        }

        public int getReadTimeout() {
            return readTimeout;
        }

        public int getResultSize() {
            return resultSize;
        }

        /**
         * Shared by every screen task, so Assistant routes all of them to the registered
         * ScreenAssistantPlugin.
         */
        @Override
        public Class getAssistantPluginTag() {
            return ScreenAssistantPlugin.class;
        }

        /**
         * 获取代表顾客屏数据信息的字节数组
         *
         * @return 字节数组
         */
        abstract byte[] buildInstruction() throws Exception;

        /**
         * 代表顾客屏数据信息是否合法
         *
         * @return 合法性
         */
        abstract boolean isValid() throws Exception;

        /**
         * 将顾客屏指令返回的结果的处理定义在此处
         *
         * @param resultData 结果字节数据
         * @return 结果对象
         */
        Result parseResult(byte[] resultData) {
            // A null reply is treated as a failed setting.
            if (resultData == null) {
                return Result.failure("设置失败");
            }
            // Decoded with the platform default charset and trimmed, so padding bytes around
            // "true" do not prevent a match.
            String resultStr = new String(resultData).trim();
            LOGGER.info("parseResult: {}", resultStr);
            return StringUtil.equalsNullSafe(SUCCESS_RESULT, resultStr) ?
                    Result.success() : Result.failure("设置失败");
        }

        /**
         * Used in the warning logged when a task fails validation.
         */
        @Override
        public String toString() {
            return "ScreenTask{" +
                    "puid='" + puid + '\'' +
                    ", connectTimeout=" + connectTimeout +
                    ", readTimeout=" + readTimeout +
                    ", resultSize=" + resultSize +
                    '}';
        }
    }

}
