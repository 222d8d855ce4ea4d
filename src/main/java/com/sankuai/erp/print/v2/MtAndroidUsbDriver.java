/*
 * Assembles a USB printer driver from the detector channel, a synchronous channel monitor and the
 * feedback-waiting transmitter. The channel is an anonymous subclass whose hardware query returns
 * the driver's cached info when present and otherwise asks the printer over USB. The transmitter
 * receives the driver's ESC instruction set, which it uses to probe for print feedback.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.driver.network.SyncChannelMonitor;
import com.sankuai.erp.core.parser.instruction.MTPrtEscInstructionSet;
import com.sankuai.erp.core.utils.MtPrinterInfoParserUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 美团打印机USB驱动
 */
public class MtAndroidUsbDriver extends AndroidUsbDriver {
    private static final Logger logger = LoggerFactory.getLogger("MtAndroidUsbDriver");

    public MtAndroidUsbDriver(String puid, DriverParams driverParams, DriverParameter csetParameter,
                              DriverType driverType, DriverInstructionSet outInstructionSet) {
        super(puid, driverParams, csetParameter, driverType, outInstructionSet);
        logger.info("create MtAndroidUsbDriver");
    }

    @Override
    protected Channel getChannel() {
        return new MtAndroidUsbDetectorChannel(mPuid, mInstructionParameter) {
            @Override
            public DriverHardWareInfo queryDriverHardWareInfo() {
                // A non-null cached value skips the USB query; the value queried below is not
                // stored in that field here.
                if (MtAndroidUsbDriver.this.mDriverHardWareInfo != null) {
                    return MtAndroidUsbDriver.this.mDriverHardWareInfo;
                }
                // Reads the status query reply in 64-byte chunks with a 500 ms timeout per
                // transfer. Because count is Integer.MAX_VALUE, only a short or failed read ends
                // the loop.
                byte[] hardWareBytes = exchangeData(new MTPrtEscInstructionSet().queryStatus(), 64,
                        Integer.MAX_VALUE, 500);
                return MtPrinterInfoParserUtil.parseDriverHardWareInfo(puid, hardWareBytes);
            }
        };
    }

    @Override
    protected Monitor getMonitor() {
        // The monitor is built with the channel, this driver as the status target and the
        // configured monitor interval.
        return new SyncChannelMonitor(mChannel, this,
                mConnectionParameter.getMonitorInterval());
    }

    @Override
    protected Transmitter getTransmitter() {
        return new MtAndroidUsbDetectorTransmitter(mPuid, mDriverRecords, mParameter, mQueue, mBuilder, mChannel,
                this, mDriverConfigWrapper, mDriverInstructionSet.getEscInstructionSet());
    }
}
