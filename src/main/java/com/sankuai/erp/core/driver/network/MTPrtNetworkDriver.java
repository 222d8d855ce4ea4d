/*
 * Network driver that assembles the MTPrt channel, its monitor and its transmitter, and reacts to
 * address changes for the printer. When a new IP or port arrives, both the data and monitor
 * connections are closed so that later connections use the new address; getAddress reports the
 * current address as a puid string.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.IpInfoListener;
import com.sankuai.erp.core.driver.MTPrtChannelMonitor;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class MTPrtNetworkDriver extends NetworkDriver implements IpInfoListener {

    private static final Logger logger = LoggerFactory.getLogger("MTPrtNetworkDriver");

    public MTPrtNetworkDriver(String puid, DriverParams connectionParameter,
                              DriverParameter driverParameter, DriverType driverType, DriverInstructionSet driverInstructionSet) {
        super(puid, connectionParameter, driverParameter, driverType, driverInstructionSet);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected Monitor getMonitor() {
        // Wraps the already created mChannel and polls it at the configured monitor interval.
        return new MTPrtChannelMonitor(mChannel, this, mConnectionParameter.getMonitorInterval());
    }

    @Override
    protected Channel getChannel() {
        // The instruction parameter is passed as the channel's flow-control parameter.
        return new MTPrtNetworkChannel(mPuid, mConnectionParameter, mInstructionParameter);
    }

    @Override
    protected Transmitter getTransmitter() {
        // The transmitter casts mChannel to MTPrtNetworkChannel and registers its status listener
        // on it, so the channel must exist before this runs.
        return new MTPrtNetworkTransmitter(mPuid, mDriverRecords, mParameter, mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }

    @Override
    public void onAddressUpdate(final String newIP, final int port) {
        // Shares the lock with getAddress, so a reader never sees the new IP paired with the old
        // port.
        synchronized (this) {
            logger.info("onAddressChange() -> ip={},port={}", newIP, port);
            MTPrtNetworkChannel mtPrtNetworkChannel = (MTPrtNetworkChannel) mChannel;
            // An unchanged address leaves the open connections alone; the IP comparison is
            // null-safe.
            if (!CommonUtils.isEqualNullSafe(mtPrtNetworkChannel.ip, newIP) || mtPrtNetworkChannel.port != port) {
                mtPrtNetworkChannel.ip = newIP;
                mtPrtNetworkChannel.port = port;
                //关闭
                try {
                    // The sockets are only closed here, not reopened, and each close has its own
                    // try so the monitor side is still closed if closing the data side throws.
                    mtPrtNetworkChannel.closeDataSocket();
                } catch (Exception e) {
                    logger.exception("onAddressChange() -> reConnectDataSocket 重连失败", e);
                }

                //关闭
                try {
                    mtPrtNetworkChannel.closeSockets();
                } catch (Exception e) {
                    logger.exception("onAddressChange() reConnectMonitorSocket -> 重连失败", e);
                }
            }
        }
    }

    @Override
    public String getAddress() {
        synchronized (this) {
            NetworkChannel realDriver = (NetworkChannel) mChannel;
            // An empty IP or a zero port yields an empty string rather than a partial puid.
            if (StringUtil.isEmpty(realDriver.ip) || realDriver.port == 0) {
                return "";
            }
            return PuidUtils.buildPuid(realDriver.ip, realDriver.port);
        }
    }

}
