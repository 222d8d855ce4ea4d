/*
 * Decodes a status reply of at least three bytes into a DriverStatus. The channel is used by
 * RPNetworkDriver and otherwise inherits all socket handling from DetectorNetworkChannel.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class RPNetworkChannel extends DetectorNetworkChannel {

    private static final Logger logger = LoggerFactory.getLogger(RPNetworkChannel.class.getSimpleName());

    @Override
    protected DriverStatus parseDriverStatus(byte[] printerStatus) {
        DriverStatus finalDriverStatus = DriverStatus.OK;
        if (ByteUtil.isBitOne(printerStatus[0], 6)) {
            finalDriverStatus = DriverStatus.OPEN_BOX;
            logger.warn("\u5f00\u76d6");
            return finalDriverStatus;
        }
        if (ByteUtil.isBitOne(printerStatus[1], 4)) {
            finalDriverStatus = DriverStatus.CUT_ERROR;
            logger.warn("\u5207\u5200\u9519\u8bef");
            return finalDriverStatus;
        }
        if (ByteUtil.isBitOne(printerStatus[1], 6)) {
            finalDriverStatus = DriverStatus.FATAL_ERROR;
            logger.warn("\u4e0d\u53ef\u6062\u590d\u7684\u95ee\u9898");
        }
        if (ByteUtil.isBitOne(printerStatus[1], 7)) {
            finalDriverStatus = DriverStatus.RECOVERABLE_ERROR;
            logger.warn("\u53ef\u6062\u590d\u9519\u8bef");
        }
        // This is an exact comparison against two values, not a bit test. Any other value in byte
        // 2 keeps the earlier result.
        if (printerStatus[2] == 0x03 || printerStatus[2] == 0x0c) {
            logger.warn("[2]\u7f3a\u73b0\u5728\u5c31\u6ca1\u6709\u4e86");
            finalDriverStatus = DriverStatus.MISS_PAPER;
        }
        return finalDriverStatus;
    }

    /**
     * 容大打印机专用
     */
    RPNetworkChannel(String puid, ConnectionParameter parameter) {
        super(puid, parameter);
    }

    @Override
    protected Logger createLogger() {
        return logger;
    }


}
