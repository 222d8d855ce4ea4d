/*
 * Builds the RP printer driver from an RPNetworkChannel, an RPDetectorNetworkTransmitter and a
 * SyncChannelMonitor. The channel is an anonymous subclass whose hardware query reaches back into
 * the driver's transmitter. That query calls checkVersion2, which both sets the transmitter's
 * version, and with it the status path, and fills the buffer that is decoded as the model text.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.net.NetworkUtil;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * Description:容大打印机驱动
 */

public class RPNetworkDriver extends NetworkDriver {

    private static final Logger logger = LoggerFactory.getLogger(RPNetworkDriver.class.getSimpleName());

    public RPNetworkDriver(String puid, DriverParams params, DriverParameter parameter, DriverType driverType, DriverInstructionSet instructionSet) {
        super(puid, params, parameter, driverType, instructionSet);
    }

    @Override
    protected Channel getChannel() {
        // Anonymous subclass so the channel can read the driver's mTransmitter and cached hardware
        // info.
        return new RPNetworkChannel(mPuid, mConnectionParameter) {
            @Override
            public DriverHardWareInfo queryDriverHardWareInfo() {
                // Queries the printer only when an ip is set and the driver has no hardware info
                // yet. Otherwise it returns the driver's mDriverHardWareInfo field as it stands.
                if (!StringUtil.isEmpty(ip) && RPNetworkDriver.this.getDriverHardWareInfo() == null) {
                    // With a null transmitter or one of another type, there is nothing to query
                    // and null is returned.
                    if (mTransmitter instanceof RPDetectorNetworkTransmitter) {
                        RPDetectorNetworkTransmitter transmitter = (RPDetectorNetworkTransmitter) mTransmitter;
                        // checkVersion2 fills this buffer and opens and closes the socket itself.
                        // All 30 bytes are decoded below and any unfilled trailing bytes are trimmed.
                        byte[] feedback = new byte[30];
                        RPDetectorNetworkTransmitter.Version version = transmitter.checkVersion2(this, feedback);
                        // A short reply or a failed query gives VERSION_DEFAULT, and then no
                        // hardware info is built.
                        if (version == RPDetectorNetworkTransmitter.Version.VERSION_DEFAULT) {
                            return null;
                        }
                        String modelVersion = null;
                        try {
                            // The reply is decoded as GBK text. If decoding throws, modelVersion
                            // stays null and the method returns null below.
                            modelVersion = new String(feedback, "GBK").trim();
                        } catch (Exception e) {
                            logger.error("queryDriverHardWareInfo() -> ", e);
                        }
                        if (StringUtil.isEmpty(modelVersion)) {
                            return null;
                        }
                        DriverHardWareInfo hardWareInfo = new DriverHardWareInfo();
                        hardWareInfo.setPuid(puid);
                        // The MAC is looked up from the channel's ip.
                        hardWareInfo.setMac(NetworkUtil.getMacByIp(ip));
                        hardWareInfo.setModelVersion(modelVersion);
                        return hardWareInfo;
                    }
                    return null;
                }
                return RPNetworkDriver.this.mDriverHardWareInfo;
            }
        };
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected Monitor getMonitor() {
        // The monitor polls the same channel the transmitter uses, at the configured monitor
        // interval.
        return new SyncChannelMonitor(mChannel, this, mConnectionParameter.getMonitorInterval());
    }

    @Override
    protected Transmitter getTransmitter() {
        // The driver passes itself as the Notifier.
        return new RPDetectorNetworkTransmitter(mPuid, mDriverRecords, mParameter, mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }
}
