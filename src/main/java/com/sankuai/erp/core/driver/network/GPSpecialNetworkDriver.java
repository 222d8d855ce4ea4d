/*
 * A network printer driver that pairs the base detector status channel with
 * GPSpecialNetworkTransmitter. That transmitter sends through the channel and resets font styling
 * after each confirmed job.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 用于网络打印机控制打印的驱动
 *
 */
public class GPSpecialNetworkDriver extends NetworkDriver {
	private static final Logger logger = LoggerFactory.getLogger(GPSpecialNetworkDriver.class.getSimpleName());

	public GPSpecialNetworkDriver(String puid, DriverParams params, DriverParameter parameter,
								  DriverType driverType, DriverInstructionSet instructionSet) {
		super(puid, params, parameter, driverType, instructionSet);
	}

	@Override protected Channel getChannel() {
		// Creates a new channel on every call, using the base detector command and parser rather
		// than the DEL_EOT variant.
		return new DetectorNetworkChannel(mPuid, mConnectionParameter);
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	protected Transmitter getTransmitter() {
		// Passes the driver itself as the notifier, along with the ESC instruction set the
		// transmitter uses for its font reset.
		return new GPSpecialNetworkTransmitter(mPuid, mDriverRecords, mParameter, mQueue,
				mBuilder, mChannel, this, mDriverInstructionSet.getEscInstructionSet(), mDriverConfigWrapper);
	}
}
