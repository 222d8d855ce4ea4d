/*
 * Builds a network driver that reads printer hardware details over HTTP from the printer's own
 * host. The host is parsed from mPuid and the page at /favicon.ico is fetched. The brand, model
 * and main version are then pulled from script values in that page. The channel handed to the base
 * class is a DetectorNetworkChannel whose hardware query calls back into fetchHardWareInfo, and
 * the transmitter is a plain DetectorNetworkTransmitter.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.net.NetworkUtil;
import com.sankuai.erp.core.utils.HttpUtils;
import com.sankuai.erp.core.utils.PrinterBrandUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class SPRTNetworkDriver extends NetworkDriver {
    private static final Logger logger = LoggerFactory.getLogger("SPRTNetworkDriver");

    /**
     * Returns mDriverHardWareInfo unchanged when the puid has no host, so that result can be null,
     * or when getDriverHardWareInfo() already holds info. Otherwise it builds a new object that is
     * returned but not assigned to mDriverHardWareInfo here.
     */
    public DriverHardWareInfo fetchHardWareInfo() {
        String host = PuidUtils.parseHost(mPuid, "");
        if (StringUtil.isEmpty(host) || getDriverHardWareInfo() != null) {
            return mDriverHardWareInfo;
        }
        String result = HttpUtils.fetchUrlContent("http://" + host + "/favicon.ico");
        // An empty or failed fetch gives null, so the caller sees no hardware info at all rather
        // than a partly filled one.
        if (StringUtil.isEmpty(result)) {
            return null;
        }
        DriverHardWareInfo info = new DriverHardWareInfo();
        // The FactorID value is stored as the brand name, while the custom brand name comes from
        // the driver's configured brand.
        String faceId = PrinterBrandUtils.extractBrandFromScript(result, "FactorID");
        info.setPuid(mPuid);
        info.setMac(NetworkUtil.getMacByIp(host));
        info.setBrandName(faceId);
        info.setCustomBrandName(getBrand().getBrand());
        String model = PrinterBrandUtils.extractBrandFromScript(result, "ModelID");
        info.setModelId(model);
        // A missing ModelID throws away the info already filled in (puid, MAC, brands) and returns
        // null.
        if (StringUtil.isEmpty(model)) {
            return null;
        }
        String version = PrinterBrandUtils.extractBrandFromScript(result, "Mainver");
        info.setModelVersion(version);
        return info;
    }

    public SPRTNetworkDriver(String puid, DriverParams driverParams, DriverParameter parameter, DriverType driverType,
            DriverInstructionSet instructionSet) {
        super(puid, driverParams, parameter, driverType, instructionSet);
    }

    @Override
    protected Channel getChannel() {
        // The anonymous subclass routes the channel's hardware query to this driver, so the
        // channel uses the HTTP lookup above.
        return new DetectorNetworkChannel(mPuid, mConnectionParameter) {
            @Override
            public DriverHardWareInfo queryDriverHardWareInfo() {
                return SPRTNetworkDriver.this.fetchHardWareInfo();
            }
        };
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected Transmitter getTransmitter() {
        return new DetectorNetworkTransmitter(mPuid, mDriverRecords, mParameter, mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }

    @Override
    public boolean isCheckDriverStatusTransmit() {
        return true;
    }
}
