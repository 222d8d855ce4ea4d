/*
 * Extends the detector transmitter so that after a print job is confirmed complete, the printer's
 * font style is reset with a command built from the ESC instruction set. A failed reset is logged
 * and does not change the job result.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.JobQueue;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class GPSpecialNetworkTransmitter extends DetectorNetworkTransmitter {
	private static final Logger logger = LoggerFactory.getLogger(GPSpecialNetworkTransmitter.class.getSimpleName());
	/**
	 * Supplies the bytes for the font reset sent after a successful feedback poll.
	 */
	private final EscInstructionSet instructionSet;

	/**
	 * 构造函数
	 *
	 * @param puid                 打印机uid
	 * @param records              历史记录
	 * @param parameter            参数
	 * @param queue                队列
	 * @param builder              构造器
	 * @param channel              传输通道 {@link Channel}
	 * @param driverNotifier       驱动状态通知器
	 * @param instructionSet       指令集
	 * @param driverConfigWrapper  驱动配置
	 */
	public GPSpecialNetworkTransmitter(String puid, DriverRecords records, DriverParameter parameter,
					  JobQueue queue, CommonJobBuilder builder, Channel channel, Notifier driverNotifier,
									   EscInstructionSet instructionSet, DriverConfigWrapper driverConfigWrapper) {
		super(puid, records, parameter, queue, builder, channel, driverNotifier, driverConfigWrapper);
		this.instructionSet = instructionSet;
	}

	@Override
	public boolean queryFeedback3(NetworkChannel channel, int timeOut) throws Exception {
		// The reset is sent only when feedback succeeded. On a timeout nothing extra is sent, and
		// false goes back to onTransmit.
		boolean feedback = super.queryFeedback3(channel, timeOut);
		if (feedback) {
			try {
				channel.transmit(instructionSet.setFontStyle(false, false, false));
			} catch (Exception e) {
				logger.error("onTransmit() font clear exception", e);
			}
		}
		return feedback;
	}
}
