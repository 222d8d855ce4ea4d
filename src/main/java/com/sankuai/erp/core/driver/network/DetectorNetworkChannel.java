/*
 * Queries a printer's state over its detector port, using a fresh socket on each call, and turns
 * the reply into a DriverStatus. checkDriverStatus connects, sends the bytes from
 * getStatusCommand, reads up to four bytes and hands them to parseDriverStatus. Subclasses change
 * either step by overriding those two methods.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.ErrorReason;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.SocketFactory;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * NetworkChannel for Detector mode.
 * 
 */
class DetectorNetworkChannel extends NetworkChannel {
	private static final Logger logger = LoggerFactory.getLogger(DetectorNetworkChannel.class
			.getSimpleName());

	/**
	 * 查询打印机的状态
	 * 
	 * @return 打印机状态
	 */
	@Override
	public DriverStatus checkDriverStatus() {
		// 参数检查
		if (!isParamValid()) {
			return DriverStatus.DISCONNECT;
		}

		Socket socket = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			socket = SocketFactory.createSocket();
			socket.connect(new InetSocketAddress(ip, connectionParameter.getDetectorPort()),
					connectionParameter.getConnectTimeout());
			is = socket.getInputStream();
			os = socket.getOutputStream();

			// The read timeout is set after connect, so a silent printer makes read throw. The
			// catch below turns that into DISCONNECT.
			socket.setSoTimeout(connectionParameter.getMonitorReadTimeout());
			// 使用variant指令
			os.write(getStatusCommand());
			os.flush();

			byte[] bytes = new byte[4];
			int len = is.read(bytes, 0, 4);
			// An empty read returns DISCONNECT, so parseDriverStatus is never given a buffer that
			// no bytes were read into.
			if (len <= 0) {
				logger.info("{} queryDriverStatus() -> error -> bytes {}", puid, ByteUtil.toSpacedHex(bytes));
				return DriverStatus.DISCONNECT;
			}

			DriverStatus status = parseDriverStatus(bytes);
			if (status != DriverStatus.OK) {
				logger.info("queryDriverStatus() puid: {} status: {}", puid, status.getStatus());
			}
			return status;
		} catch (Exception e) {
			mErrorReason = ErrorReason.msgOf(e);
			logger.error("queryDriverStatus() ip -> {}, errorReason -> {}, exception -> {}", ip, mErrorReason, e);
		} finally {
			CloseableUtil.closeQuietly(is);
			CloseableUtil.closeQuietly(os);
			CloseableUtil.closeQuietly(socket);
		}

		return DriverStatus.DISCONNECT;
	}

	/**
	 * 四字节数据解析
	 *
	 * @param bytes 四字节
	 * @return 状态
	 */
	protected DriverStatus parseDriverStatus(byte[] bytes) {
		// Reads bytes[0] to bytes[2], so callers must pass at least three bytes. Open box, missing
		// paper and cutter error return at once. The other checks only assign, so a later set bit
		// overrides an earlier one: bytes[1] with bits 6 and 7 set gives FATAL_ERROR, and either
		// paper-end pair in bytes[2] turns any earlier result into MISS_PAPER.
		DriverStatus status = DriverStatus.OK;

		// 脱机
		if (ByteUtil.isBitOne(bytes[0], 4)) {
			status = DriverStatus.OFFLINE;
		}

		if (ByteUtil.isBitOne(bytes[0], 6)) {
			return DriverStatus.OPEN_BOX;
		}

		// 缺纸
		if (ByteUtil.isBitOne(bytes[0], 7)) {
			return DriverStatus.MISS_PAPER;
		}

		// 切刀错误，可恢复
		if (ByteUtil.isBitOne(bytes[1], 4)) {
			return DriverStatus.CUT_ERROR;
		}

		// 可恢复错误
		if (ByteUtil.isBitOne(bytes[1], 6)) {
			status = DriverStatus.RECOVERABLE_ERROR;
		}

		// 不可恢复错误
		if (ByteUtil.isBitOne(bytes[1], 7)) {
			status = DriverStatus.FATAL_ERROR;
		}

		// 到达纸尽
		if (ByteUtil.isBitOne(bytes[2], 1) && ByteUtil.isBitOne(bytes[2], 2)) {
			status = DriverStatus.MISS_PAPER;
		}

		// 纸尽
		if (ByteUtil.isBitOne(bytes[2], 3) && ByteUtil.isBitOne(bytes[2], 4)) {
			status = DriverStatus.MISS_PAPER;
		}

		return status;
	}

	/**
	 * 构造方法
	 * 
	 * @param puid 打印机唯一标识
	 */
	DetectorNetworkChannel(String puid, ConnectionParameter cp) {
		super(puid, cp);
	}

	@Override
	protected Logger createLogger() {
		return logger;
	}

	/**
	 * Subclasses override this to send a different status query. checkDriverStatus always writes
	 * whatever it returns.
	 */
	protected byte[] getStatusCommand() {
		return statusCommand;
	}

	private static final byte[] statusCommand = new byte[] {
			0x1B, 0x76
	};
}
