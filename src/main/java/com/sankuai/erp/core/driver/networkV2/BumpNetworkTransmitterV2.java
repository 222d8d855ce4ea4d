/*
 * Transmitter that keeps the base sending behaviour and changes only the timeout formula, which
 * weights size differently for bitmap and non-bitmap jobs.
 */
package com.sankuai.erp.core.driver.networkV2;

import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.driver.AbstractChannelV2;
import com.sankuai.erp.core.driver.BaseJobBuilder;
import com.sankuai.erp.core.driver.Controller;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.driver.PreventThrowTransmitter;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class BumpNetworkTransmitterV2<T extends BaseJobBuilder, T1 extends AbstractChannelV2>
        extends PreventThrowTransmitter<T, T1> {

    public BumpNetworkTransmitterV2(String puid, DriverRecords driverRecords, DriverParameter parameter, T jobBuilder,
                                    T1 channel, InstructionSet instructionSet, Notifier notifier,
                                    DriverConfigWrapper configWrapper, Controller controller) {
        super(puid, driverRecords, parameter, jobBuilder, channel, instructionSet, notifier,
                configWrapper, controller);
    }

    @Override
    public Logger getLogger() {
        // Returns a fresh logger on each call; the base constructor calls this once and keeps the
        // result.
        return LoggerFactory.getLogger("BumpNetworkTransmitterV2");
    }

    /**
     * For bitmaps, size 1200 gives t1=1200/12=100, so t3=bitmapTimeout+200; integer division makes
     * any size under 12 add nothing. For other jobs, size 100 gives t1=2000, so
     * t3=feedbackTimeout+4000. A busy printer doubles either result.
     */
    @Override
    public int calculateTimeout(final int size, final boolean isPrinterBusy, final boolean bmp) {
        int t1 = bmp ? Math.max(0, size / BUMP_DIVISOR) : Math.max(size, 0) * 2 * 10;
        int t2 = (bmp) ? connectionParameter.getQueryBitmapFeedBackTimeout() : connectionParameter.getQueryFeedBackTimeout();
        int t3 = t2 + t1 * 2;
        return isPrinterBusy ? t3 * 2 : t3;
    }

}
