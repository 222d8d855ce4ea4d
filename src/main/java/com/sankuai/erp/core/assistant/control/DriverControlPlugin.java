/*
 * Sends a control task's fixed command bytes over a ChannelV2 and turns the reply into a Result.
 * execute locks on the channel object, applies the task's read timeout, exchanges the task's
 * control data while expecting resultSize bytes back, and lets the task parse the reply. The
 * channel is closed after every call, whether it succeeded or failed. Apart from a null task,
 * which throws PARAM_ERROR, every failure comes back as a failure Result with a null message.
 * ControlTask subclasses supply the bytes and the expected size, and name this class as their tag
 * so that Assistant routes them here.
 */
package com.sankuai.erp.core.assistant.control;

import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.assistant.AssistantPlugin;
import com.sankuai.erp.core.driver.networkV2.ChannelV2;
import com.sankuai.erp.core.utils.KeepThis;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 驱动控制插件
 *
 */
public class DriverControlPlugin<T extends ChannelV2>
        implements AssistantPlugin<DriverControlPlugin.ControlTask, AssistantPlugin.Result, T> {

    private static final Logger LOGGER = LoggerFactory.getLogger("DriverControlPlugin");

    @Override
    public AssistantPlugin.Result execute(ControlTask task, T channel) throws PrinterException {
        if (task == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        // Locking on the channel means that concurrent execute calls sharing one channel object
        // run one after another, each through to its close.
        synchronized (channel) {
            byte[] data;
            try {
                LOGGER.info("正在退出图片模式");
                channel.setReadTimeout(task.getReadTimeout());
                data = channel.exchange(task.getControlData(), task.resultSize(), task.getReadTimeout());

                AssistantPlugin.Result result = task.parseResult(data);
                LOGGER.info("退出图片模式完成");
                return result;
            } catch (Exception e) {
                LOGGER.error("退出图片模式失败 -> exception", e);
                // Any exception from the timeout setting, the exchange or the parsing ends here,
                // so callers see a failed Result instead of an exception.
                return Result.failure(null);
            } finally {
                // Runs on success as well, so each execute leaves the channel closed.
                channel.close();
            }
        }
    }

    /**
     * 控制任务父类
     */
    @KeepThis
    public abstract static class ControlTask extends Task {

        /**
         * 连接超时
         */
        int connectTimeout = 3000;
        /**
         * 读取超时
         */
        int readTimeout = 3000;

        /**
         * 构造函数
         */
        ControlTask() {
            // Tasks built this way carry a null puid.
            this(null);
        }

        /**
         * 构造函数
         *
         * @param puid puid
         */
        ControlTask(String puid) {
            super(puid);
        }

        @Override
        public Class getAssistantPluginTag() {
            // This must be the same class that was passed to Assistant.register, or submit cannot
            // find the plugin.
            return DriverControlPlugin.class;
        }

        public int getConnectTimeout() {
            return connectTimeout;
        }

        public int getReadTimeout() {
            return readTimeout;
        }

        /**
         * 要发送的控制指令数据 override
         */
        abstract byte[] getControlData();

        /**
         * 期望的返回值
         *
         * @return 返回值大小, 0表示不返回
         */
        abstract int resultSize();

        /**
         * 结果处理类 override
         *
         * @param data 返回值
         * @return 结果, 成功.失败
         */
        Result parseResult(byte[] data) {
            // The default ignores the reply and reports success, which suits tasks whose
            // resultSize is 0.
            return Result.success();
        }
    }

}
