/*
 * Status detector for one printer model family: it supplies the fixed status command that the
 * shared DetectorNetworkChannel logic sends, and turns the first reply byte into a DriverStatus.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class GS_R_DetectorNetworkChannel extends DetectorNetworkChannel{

    private static final Logger logger = LoggerFactory.getLogger("GS_R_DetectorNetworkChannel");
    private static final byte[] statusCommand = {0x1D, 0x72, 0x01};

    public GS_R_DetectorNetworkChannel(String puid, ConnectionParameter type){
        super(puid, type);
    }

    @Override
    protected Logger createLogger() {
        return logger;
    }

    @Override
    protected byte[] getStatusCommand() {
        return statusCommand;
    }

    @Override
    protected DriverStatus parseDriverStatus(byte[] receive){
        DriverStatus driverStatus = DriverStatus.OK;
        // Only bits 3 and 4 of the first reply byte set together map to MISS_PAPER; either bit
        // alone, or neither, reports OK, and an empty reply array would throw here.
        boolean offlineStatus = ByteUtil.isBitOne(receive[0], 3);
        boolean errorStatus = ByteUtil.isBitOne(receive[0], 4);
        if (offlineStatus && errorStatus) {
            driverStatus = DriverStatus.MISS_PAPER;
        }
        return driverStatus;
    }

}
