/*
 * Sends one print job over a network channel, checking the printer before sending and waiting for
 * a completion reply afterwards. onTransmit opens the channel's socket and runs
 * checkPrinterStatus. It then streams the built job through the listener callbacks and polls with
 * queryFeedback3 until the printer reports done or the feedback timeout passes. Each outcome is
 * reported to the notifier as a job status, and the channel is closed after every attempt.
 * Subclasses can extend queryFeedback3 to act after a successful job.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.ErrorReason;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.JobQueue;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 网卡发送策略，发送前检测状态，发送后检测反馈
 * 
 */
public class DetectorNetworkTransmitter extends NetworkTransmitter {
	/**
	 * 日志
	 */
	private static final Logger logger = LoggerFactory.getLogger(DetectorNetworkTransmitter.class
			.getSimpleName());

	/**
	 * 构造函数
	 *
	 * @param puid                 打印机uid
	 * @param records              历史记录
	 * @param parameter            参数
	 * @param queue                队列
	 * @param builder              构造器
	 * @param channel              传输通道 {@link com.sankuai.erp.core.driver.Channel}
	 * @param driverNotifier       驱动状态通知器
	 * @param driverConfigWrapper  驱动配置
	 */
	public DetectorNetworkTransmitter(String puid, DriverRecords records, DriverParameter parameter, JobQueue queue, CommonJobBuilder builder, Channel channel, Notifier driverNotifier, DriverConfigWrapper driverConfigWrapper) {
		super(puid, records, parameter, queue, builder, channel, driverNotifier, driverConfigWrapper);
	}

	@Override protected boolean onTransmit(final PrintJobWrapper job) {
		Channel transmitChannel = channel;

		// A non-network channel returns false without notifying any job status.
		if (!(transmitChannel instanceof NetworkChannel)) {
			return false;
		}

		final NetworkChannel channel = (NetworkChannel) transmitChannel;

		// This first read timeout covers only the status queries. It is replaced once the job
		// bytes have been sent.
		int timeOut = getReadTimeout(job.isBitmap());
		boolean queryFeedback = false;
		try {
			channel.openSocket(connectionParameter.getConnectTimeout());
			channel.setReadTimeout(timeOut);

			DriverStatus status = checkPrinterStatus(channel, timeOut);
			// 打印机状态异常，直接返回错误
			if (DriverStatus.OK != status) {
				logger.error("onTransmit() puid: {} detector jobId: {} failed, status: {}", puid, job.getJobId(), status.getStatus());
				notifier.notifyDriverStatus(status);
				notifier.notifyJobStatus(job.getJobId(), CommonUtils.toJobStatus(status));
				return false;
			}

			int byteSize = jobBuilder.build(job, new CommonJobBuilder.OnCommonBuildListener() {
				@Override
				public void onBuildProgress(byte[] bytes, ReceiptRenderType type, int bitmapTransmitInterval) throws Exception {
					// A non-positive interval means no pacing was requested, so the chunk goes
					// through onBuildSuccess with the type's buffer size and a computed interval.
					// Otherwise the whole chunk is sent as one buffer with the given interval.
					if (bitmapTransmitInterval <= 0) {
						onBuildSuccess(bytes, type);
						return;
					}

					channel.transmitWithFlowControl(bytes, bytes.length, bitmapTransmitInterval);
					PrinterModuleMDCHelper.addTransmitDataSize(job.getJobId(), bytes.length);
				}

				@Override
				public void onBytesReady(byte[] bytes) throws Exception {
					channel.transmit(bytes);
					PrinterModuleMDCHelper.addTransmitDataSize(job.getJobId(), bytes.length);
				}

				@Override
				public void onBuildSuccess(byte[] bytes, ReceiptRenderType type) throws Exception {
					channel.transmitWithFlowControl(bytes, getBufferSize(type.isBitmap()), calculateInterval(bytes.length, type.isBitmap()));
					PrinterModuleMDCHelper.addTransmitDataSize(job.getJobId(), bytes.length);
				}
			});

			PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(job.getPuid(), job.getJobId(), true);

			// The wait for feedback is recalculated from the number of bytes built and from
			// whether the job is a repeat or a bitmap.
			timeOut = calcReadTimeout(byteSize, job.isRepeat(), job.isBitmap());
			channel.setReadTimeout(timeOut);
			// From here on, any failure is reported as TIMEOUT instead of FAULT, because the job
			// data has already been sent.
			queryFeedback = true;
			boolean hasFeedback = queryFeedback3(channel, timeOut);
			if (!hasFeedback) {
				PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(job.getPuid(), job.getJobId(), false);
				notifier.notifyJobStatus(job.getJobId(), JobStatus.TIMEOUT);
				return false;
			}

			PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(job.getPuid(), job.getJobId(), true);
			notifier.notifyJobStatus(job.getJobId(), JobStatus.DONE);
		} catch (Exception e) {
			ErrorReason errorReason = ErrorReason.msgOf(e);
			channel.mErrorReason = errorReason;
			PrinterModuleMDCHelper.recordJobException(job, e);
			logger.error("onTransmit() ip -> {}, errorReason -> {}, exception", channel.ip, channel.mErrorReason, e);
			PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(job.getPuid(), job.getJobId(), false);
			notifier.notifyJobStatus(job.getJobId(), queryFeedback ? JobStatus.TIMEOUT : JobStatus.FAULT);
			return false;
		} finally {
			// Runs on every path inside the try, including the early status failure and a failed
			// openSocket, so no socket outlives one call.
			channel.close();
		}

		return true;
	}

	/**
	 *  检测打印机状态
	 */
	public DriverStatus checkPrinterStatus(NetworkChannel channel, int timeOut) throws Exception {
		// Each detector query expects a one-byte reply.
		final int RETURNED_STATES_MAX_LEN_1 = 1;
		DriverStatus status = DriverStatus.OK;

		// Queries run in the enum's declaration order. MISS_PAPER and CUT_ERROR return at once,
		// while FATAL_ERROR is only recorded, so a later paper or cutter bit replaces it. A
		// constant outside the four handled cases returns the status found so far.
		for (CommonEscInstrutionSet.DetectorInstructions instruction : CommonEscInstrutionSet.DetectorInstructions.values()) {
			byte[] bytes = new byte[RETURNED_STATES_MAX_LEN_1];

			int receivedBytes = channel.transmitAndRead(instruction.command, bytes);
			// No reply stops the loop and reports DISCONNECT, discarding any earlier result.
			if (receivedBytes <= 0) {
				status = DriverStatus.DISCONNECT;
				break;
			}

			switch (instruction) {
				case PRINTER_STATUS: // 判断打印机状态
					if (ByteUtil.isBitOne(bytes[0], 4)) {
						status = DriverStatus.FATAL_ERROR;
					}
					break;

				case PRINTER_OFFLINE:
					// 打印机缺纸
					if (ByteUtil.isBitOne(bytes[0], 6)) {
						return DriverStatus.MISS_PAPER;
					}

					// 不可恢复错误
					if (ByteUtil.isBitOne(bytes[0], 7)) {
						status = DriverStatus.FATAL_ERROR;
					}
					break;

				case PRINTER_FAULT: // 打印机故障
					// 检查切刀错误
					if (ByteUtil.isBitOne(bytes[0], 4)) {
						return DriverStatus.CUT_ERROR;
					}

					// 不可恢复错误
					if (ByteUtil.isBitOne(bytes[0], 6)) {
						status = DriverStatus.FATAL_ERROR;
					}
					break;

				case PRINTER_PAPER: // 判断打印机缺纸
					// 到达纸尽
					if (ByteUtil.isBitOne(bytes[0], 3) || ByteUtil.isBitOne(bytes[0], 4) || ByteUtil.isBitOne(bytes[0], 6) || ByteUtil.isBitOne(bytes[0], 7)) {
						return DriverStatus.MISS_PAPER;
					}
					break;

				default:
					return status;
			}
		}

		return status;
	}

	/**
	 * 查询打印反馈
	 */
	public boolean queryFeedback3(NetworkChannel channel, int timeOut) throws Exception {
		// Elapsed time is checked only before each request, so one blocking read can carry the
		// loop past getQueryFeedBackTimeout.
		long startTimestamp = TimeUtils.nowMillis(); // 收到反馈的起始时刻
		boolean hasSuccess = false; // 是否已经全部打印完成
		do {
			if ((TimeUtils.nowMillis() - startTimestamp) > connectionParameter.getQueryFeedBackTimeout()) {
				logger.warn("{}: queryFeedback() 读取状态超时", puid);
				break;
			}

			byte[] res = new byte[1];
			// Sends noData and reads one reply byte per round. For example, replies 0x01 then 0x00
			// end the loop with true after two rounds.
			final int read = channel.transmitAndRead(noData, res);
			logger.debug("{}: sendPrintFeedback(), feedback: {}", puid, ByteUtil.toSpacedHex(res));

			// An empty read ends polling with false, which onTransmit reports as TIMEOUT.
			if (read <= 0) { // 未收到数据
				break;
			}

			hasSuccess = isFeedbackReady(res[0]);
		} while (!hasSuccess);

		return hasSuccess;
	}

	/**
	 * 反馈字节为0表示打印完成
	 */
	boolean isFeedbackReady(final byte response) {
		// Only an exact zero byte counts as ready. Any other value keeps queryFeedback3 polling.
		return response == 0x00;
	}

	/**
	 * Passed as the request payload on every feedback poll.
	 */
	static final byte[] noData = new byte[] {};
}
