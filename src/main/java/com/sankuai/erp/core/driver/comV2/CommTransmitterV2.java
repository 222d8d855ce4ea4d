/*
 * Sends jobs to the serial printer through CommChannelV2, and mostly inherits its behaviour from
 * PreventThrowTransmitter. What it adds is a timeout formula based on content length. The formula
 * allows 12 units per byte, or 1 per byte when waiting for the cutter. It doubles that, adds the
 * base read timeout, and doubles the total again on recalculation.
 */
package com.sankuai.erp.core.driver.comV2;

import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.Controller;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.driver.PreventThrowTransmitter;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 串口打印机命令发送器
 */
public class CommTransmitterV2 extends PreventThrowTransmitter<CommonJobBuilder, CommChannelV2> {

    final Logger logger3 = LoggerFactory.getLogger("CommTransmitterV2");

    public CommTransmitterV2(String puid, DriverRecords jobRecorders, DriverParameter driverParams,
                             CommonJobBuilder jobBuilder, CommChannelV2 channel, InstructionSet instructionSet,
                             Notifier notifier, DriverConfigWrapper configWrapper, Controller controller) {
        super(puid, jobRecorders, driverParams, jobBuilder, channel, instructionSet, notifier, configWrapper, controller);
    }

    /**
     * Worked example: 100 bytes without waitCutter gives 1200, then 2400 plus
     * getReadTimeout(false); with recalculate it becomes twice that. With waitCutter the send part
     * is only 100, so 200 plus getReadTimeout(true). A negative length is treated as 0, which
     * leaves just the read timeout.
     */
    @Override
    public int calculateTimeout(int contentLength, boolean recalculate, boolean waitCutter) {
        int len = Math.max(contentLength, 0);
        int timeForSend = waitCutter ? len : len * 12;
        int timeForExtra = getReadTimeout(waitCutter);
        int timeout = timeForSend * 2 + timeForExtra;
        if (recalculate) {
            timeout = timeout * 2;
        }
        return timeout;
    }

    @Override
    public Logger getLogger() {
        return logger3;
    }
}
