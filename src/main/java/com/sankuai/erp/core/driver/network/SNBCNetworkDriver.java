/*
 * Adds address tracking to the SNBC network driver. As an IpInfoListener it rewrites the channel's
 * ip and port when an update arrives, and getAddress rebuilds a puid from those same fields. Both
 * methods lock the driver, so the two fields are read and written as a pair. The driver's channel
 * is an SNBCDetectorNetworkChannel and its transmitter an SNBCNetworkTransmitter.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.IpInfoListener;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class SNBCNetworkDriver extends NetworkDriver implements IpInfoListener {

    private static final Logger logger = LoggerFactory.getLogger(SNBCNetworkDriver.class.getSimpleName());

    /**
     * Synchronized on the driver, like getAddress, so a reader never sees the new ip with the old
     * port. Nothing is updated when both ip and port are unchanged.
     */
    @Override
    public void onAddressUpdate(final String ip, final int port) {
        synchronized (this) {
            logger.info("onAddressChange() -> ip={},port={}", ip, port);
            // The cast relies on getChannel returning a NetworkChannel subclass.
            NetworkChannel channel = (NetworkChannel) mChannel;
            // isEqualNullSafe lets a null ip on either side be compared without an exception.
            if (!CommonUtils.isEqualNullSafe(channel.ip, ip) || channel.port != port) {
                channel.ip = ip;
                channel.port = port;
            }
        }
    }

    @Override
    public String getAddress() {
        synchronized (this) {
            NetworkChannel channel = (NetworkChannel) mChannel;
            // An empty ip or a port of 0 counts as no address, and the method then returns an
            // empty string.
            if (!StringUtil.isEmpty(channel.ip) && channel.port != 0) {
                return PuidUtils.buildPuid(channel.ip, channel.port);
            }
        }
        return "";
    }

    public SNBCNetworkDriver(String puid, DriverParams params, DriverParameter parameter, DriverType driverType, DriverInstructionSet instructionSet) {
        super(puid, params, parameter, driverType, instructionSet);
    }

    @Override
    protected Channel getChannel() {
        return new SNBCDetectorNetworkChannel(mPuid, mConnectionParameter);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected Transmitter getTransmitter() {
        // The driver itself is passed as the Notifier.
        return new SNBCNetworkTransmitter(mPuid, mDriverRecords, mParameter, mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }

}
