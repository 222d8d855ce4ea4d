/*
 * Network channel that keeps two TCP connections to one printer: a data socket on the print port,
 * opened through openSocket, and a monitor socket on the detector port that carries status
 * queries. connect opens the data socket first, then the monitor socket, then runs one status
 * query whose result decides success. Each status query is also pushed to the registered
 * printing-status listener, which lets the transmitter record states seen while a job is in
 * flight. close and release shut both connections; each reconnect method closes one side, pauses
 * 200 ms and reopens it.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.NsdManager;
import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.ErrorReason;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.bean.InnerDriverStatus;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.net.NetworkUtil;
import com.sankuai.erp.core.nsd.NetworkPrintInfo;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.parser.instruction.MTPrtEscInstructionSet;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.DriverStatusParserUtil;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.SocketFactory;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class MTPrtNetworkChannel extends DetectorNetworkChannel {

    /**
     * With a single attempt, drainInput stops at the first read that returns nothing, fails or
     * times out.
     */
    private static final int MAX_READ_ATTEMPTS = 1;
    /**
     * Serves both as the pause between closing and reopening a socket and as the short read
     * timeout used while draining.
     */
    private static final int RETRY_DELAY_MS = 200;
    private static final int READ_TIMEOUT_MS = 15000;
    private static final Logger logger = LoggerFactory.getLogger("MTPrtNetworkChannel");

    /**
     * The monitor connection fields are written by openMonitorSocket and closed, but not cleared,
     * by closeSockets.
     */
    protected Socket monitorSocket;
    protected InputStream monitorInput;
    protected OutputStream monitorOutput;

    private MTPrtNetworkTransmitter.OnPrintingStatusListener printingStatusListener;

    /**
     * Supplies the read timeout for the status round trip in checkDataSocketStatus.
     */
    protected final FlowControlParameter flowControlParameter;

    MTPrtNetworkChannel(String puid, ConnectionParameter connectionParameter, FlowControlParameter flowControlParameter) {
        super(puid, connectionParameter);
        this.flowControlParameter = flowControlParameter;
    }

    /**
     * 向打印机获取状态， 发送打印机指令版本号
     */
    private DriverStatus queryDriverStatus() {
        // Any problem with the monitor socket or its streams is reported as DISCONNECT rather than
        // thrown.
        try {
            checkMonitorSocketStatus();
        } catch (Exception e) {
            logger.exception("queryDriverStatus()-> checkSocketStatus ->状态异常", e);
            return DriverStatus.DISCONNECT;
        }

        try {
            monitorOutput.write(new MTPrtEscInstructionSet().getVersionCommand());
            monitorOutput.flush();
            // The read may return fewer than four bytes; unread positions stay zero and are still
            // passed to the parser. The wait is bounded by the monitor read timeout set in
            // openMonitorSocket, and a timeout lands in the catch below.
            byte[] receive = new byte[4];
            if (monitorInput.read(receive, 0, receive.length) <= 0) {
                logger.warn("{} queryDriverStatus() -> error -> bytes {}", puid, ByteUtil.toSpacedHex(receive));
                return DriverStatus.DISCONNECT;
            }
            DriverStatus driverStatus = DriverStatusParserUtil.parseStatus(receive);

            // Bit 2 of the second reply byte is forwarded to the listener as MOTO_WORKING,
            // whatever the parsed status is.
            if (ByteUtil.isBitOne(receive[1], 2)) {
                notifyPrintingStatus(InnerDriverStatus.MOTO_WORKING);
            }

            if (DriverStatus.OK != driverStatus) {
                //noinspection HardCodedStringLiteral
                logger.error("queryDriverStatus() puid: {} status: {} receive : {}", puid, driverStatus.getStatus(), ByteUtil.toSpacedHex(receive));
            }

            return driverStatus;
        } catch (Exception e) {
            // Stores the error reason for later reporting; the connections themselves are left as
            // they are.
            mErrorReason = ErrorReason.msgOf(e);
            logger.error("onConnect() ip -> {}, errorReason -> {}, exception : ", ip, mErrorReason, e);
            return DriverStatus.DISCONNECT;
        }
    }


    //<editor-fold desc="连接处理">

    /**
     * <p>在data socket之外， 增加一个monitor socket</p>
     *
     * @throws Exception 打开 监控链接异常
     */
    public void openMonitorSocket() throws Exception {
        // reconnectMonitorSocket closes the previous monitor connection before calling this;
        // called directly, the old fields are simply overwritten.
        if (!isParamValid()) {
            throw new Exception("端口信息异常");
        }
        monitorSocket = SocketFactory.createSocket();
        monitorSocket.connect(new InetSocketAddress(ip, connectionParameter.getDetectorPort()), connectionParameter.getConnectTimeout());
        monitorSocket.setTcpNoDelay(true);
        monitorSocket.setKeepAlive(true);

        monitorInput = monitorSocket.getInputStream();
        monitorOutput = monitorSocket.getOutputStream();
        // A read timeout on the monitor socket keeps queryDriverStatus from blocking indefinitely
        // when the printer stops answering.
        monitorSocket.setSoTimeout(connectionParameter.getMonitorReadTimeout());
    }

    public void reconnectDataSocket() throws Exception {
        // Only the data socket is cycled; the monitor connection is untouched.
        closeDataSocket();
        CommonUtils.quietSleep(RETRY_DELAY_MS);
        openDataSocket();
    }

    public void reconnectMonitorSocket() throws Exception {
        // Only the monitor connection is cycled; the data socket stays open.
        closeSockets();
        CommonUtils.quietSleep(RETRY_DELAY_MS);
        openMonitorSocket();
    }

    /**
     * 排空缓存区
     *
     * @throws Exception
     */
    @SuppressWarnings("WeakerAccess")
    public void drainInput() throws Exception {
        // Discards stale bytes on the data socket. A full four-byte read keeps the loop going
        // without counting, a short read ends it, and an empty, failed or timed-out read counts
        // against MAX_READ_ATTEMPTS. Example: ten buffered bytes are read as 4, 4, then 2, and the
        // loop stops; with nothing buffered, one 200 ms timeout ends it. The 200 ms timeout is not
        // restored here, so callers set their own afterwards.
        setReadTimeout(RETRY_DELAY_MS);
        int failureCount = 0;
        while (failureCount < MAX_READ_ATTEMPTS) {
            byte[] buffer = new byte[4];
            int nReadCount = 0;
            try {
                nReadCount = inputStream.read(buffer, 0, buffer.length);
            } catch (Exception e) {
                logger.debug("readAllDriverDataThrowAway error");
            }
            if (nReadCount == buffer.length) {
                continue;
            }
            if (nReadCount <= 0) {
                failureCount++;
            } else {
                break;
            }
        }
    }

    @Override
    public void close() {
        // Closes the monitor connection first, then the data socket through the inherited close.
        closeSockets();
        closeDataSocket();
    }

    @Override
    public synchronized void connect(Channel.OnConnectListener listener) {
        // checkDriverStatus does not throw, so the catch only covers failures while opening either
        // socket; both paths call the listener exactly once.
        try {
            openDataSocket();
            openMonitorSocket();
            boolean isConnect = DriverStatus.OK == checkDriverStatus();
            listener.onConnect(isConnect);
        } catch (Exception e) {
            mErrorReason = ErrorReason.msgOf(e);
            logger.exception("connect()->open socket", e);
            listener.onConnect(false);
        }
    }
    //</editor-fold>


    //<editor-fold desc="查询处理">

    @Override
    public DriverStatus checkDriverStatus() {
        // The mapped status is pushed to the listener after each query, so the transmitter sees
        // states that arrive while it waits for feedback.
        DriverStatus driverStatus = queryDriverStatus();
        notifyPrintingStatus(InnerDriverStatus.fromStatus(driverStatus.getCode()));
        return driverStatus;
    }
    //</editor-fold>


    @Override
    public void openSocket(int timeoutInMilliseconds) throws Exception {
        // Opens the data connection on port; no read timeout is set here, so callers set one
        // through setReadTimeout before reading.
        if (!isParamValid()) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }
        socket = SocketFactory.createSocket();
        socket.connect(new InetSocketAddress(ip, port), timeoutInMilliseconds);
        socket.setKeepAlive(true);
        socket.setTcpNoDelay(true);
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        // For NSD-discovered printers and single-segment private-protocol puids the hardware info
        // is built from the NSD cache; otherwise, or when the cache has no entry, the inherited
        // query is used.
        if (DriverType.NSD_DRIVER == PuidUtils.detectDriverType(this.puid)
                || PuidUtils.isPrivateProtoSingleSegment(puid)) {
            NetworkPrintInfo networkPrintInfo = NsdManager.getPrintInfoByPuid(this.puid);
            if (networkPrintInfo != null) {
                DriverHardWareInfo driverHardWareInfo = new DriverHardWareInfo();
                // The puid field receives the cached IP, while the MAC is looked up from the
                // channel's own ip.
                driverHardWareInfo.setPuid(networkPrintInfo.getIp());
                driverHardWareInfo.setMac(NetworkUtil.getMacByIp(ip));
                DriverModel driverModel = networkPrintInfo.getDriverModel();
                // Missing model or brand data returns the partially filled record instead of
                // failing.
                if (driverModel == null) {
                    return driverHardWareInfo;
                }
                driverHardWareInfo.setModelId(driverModel.getModel());
                DriverBrand driverBrand = driverModel.getBrand();
                if (driverBrand == null) {
                    return driverHardWareInfo;
                }
                driverHardWareInfo.setBrandName(driverBrand.getBrand());
                // The same brand string fills both brand fields.
                driverHardWareInfo.setCustomBrandName(driverBrand.getBrand());
                return driverHardWareInfo;
            }
        }
        return super.queryDriverHardWareInfo();
    }

    @Override
    public synchronized void release() {
        close();
    }

    public void checkDataSocketStatus() throws Exception {
        // Unlike checkMonitorSocketStatus, this also does a round trip: it sends the printer
        // status command and requires at least one reply byte, and it leaves the data socket's
        // read timeout at the transmit read timeout.
        if (!CommonUtils.isSocketUsable(socket)) {
            throw new Exception("checkDataSocketStatus() -> mSocket 未打开 或 已关闭");
        }
        if (outputStream == null) {
            throw new Exception("checkDataSocketStatus() -> 输出缓存区异常");
        }
        if (inputStream == null) {
            throw new Exception("checkDataSocketStatus() -> 输入缓存区异常");
        }

        setReadTimeout(flowControlParameter.getTransmitReadTimeout());
        byte[] status = new byte[1];
        int nReadCount = transmitAndRead(CommonEscInstrutionSet.DetectorInstructions.PRINTER_STATUS.command, status);
        if (nReadCount <= 0) {
            throw new Exception("checkDataSocketStatus() -> 打印机断链");
        }
    }

    public void checkMonitorSocketStatus() throws Exception {
        // Only local checks; no bytes are sent on the monitor connection.
        if (!CommonUtils.isSocketUsable(monitorSocket)) {
            throw new Exception("checkMonitorSocketStatus() -> mMonitorSocket 未打开 或 已关闭");
        }
        if (monitorOutput == null) {
            throw new Exception("checkMonitorSocketStatus() -> 输出缓存区异常");
        }
        if (monitorInput == null) {
            throw new Exception("checkMonitorSocketStatus() -> 输入缓存区异常");
        }
    }

    void closeSockets() {
        CloseableUtil.closeQuietly(monitorSocket);
        CloseableUtil.closeQuietly(monitorOutput);
        CloseableUtil.closeQuietly(monitorInput);
    }

    public void notifyPrintingStatus(InnerDriverStatus driverStatus) {
        // Reading the field once into a local means a concurrent setPrintingStatusListener cannot
        // change it between the null check and the call.
        MTPrtNetworkTransmitter.OnPrintingStatusListener listener = this.printingStatusListener;
        if (listener != null) {
            listener.onPrintingStatusChanged(puid, driverStatus);
        }
    }

    public void setPrintingStatusListener(MTPrtNetworkTransmitter.OnPrintingStatusListener printingStatusListener) {
        this.printingStatusListener = printingStatusListener;
    }

    void closeDataSocket() {
        // Closes only the inherited data socket, leaving the monitor connection alone.
        super.close();
    }

    void openDataSocket() throws Exception {
        openSocket(connectionParameter.getConnectTimeout());
    }

    @Override
    protected Logger createLogger() {
        return logger;
    }
}
