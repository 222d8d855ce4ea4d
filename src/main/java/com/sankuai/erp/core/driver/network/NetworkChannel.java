/*
 * Socket channel to a networked printer whose host and port are parsed from the puid, with port
 * 9100 when none is given. Sending works in a fixed order: openSocket connects and stores the
 * socket and its two streams, setReadTimeout may then bound reads, the transmit methods write to
 * and read from those streams, and close releases them. The transmit methods assume openSocket has
 * succeeded. Status checks never use that socket: connect, monitor and checkDriverStatus validate
 * ip and port, then probe the port or ping the host.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.AbstractChannel;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.net.NetworkMonitorUtil;
import com.sankuai.erp.core.net.NetworkUtil;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.SocketFactory;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkChannel extends AbstractChannel {

    protected Socket socket;

    protected InputStream inputStream;

    protected OutputStream outputStream;

    protected final Logger logger;

    protected final String puid;

    public volatile String ip;

    public volatile int port;

    protected final ConnectionParameter connectionParameter;

    protected Logger createLogger() {
        return LoggerFactory.getLogger("NetworkChannel");
    }

    public NetworkChannel(String puid, ConnectionParameter connectionParameter) {


        // createLogger is called from the constructor, so an override runs before the subclass's
        // own fields are initialised; a null result falls back to the fixed NetworkChannel logger.
        logger = createLogger() == null ? LoggerFactory.getLogger("NetworkChannel") : createLogger();
        this.puid = puid;
        // An empty host here later makes isParamValid fail, so every status check reports
        // DISCONNECT and openSocket throws PARAM_ERROR.
        this.ip = PuidUtils.parseHost(puid, "");
        this.port = PuidUtils.parsePort(puid, 9100);
        this.connectionParameter = connectionParameter;

    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        DriverHardWareInfo driverHardWareInfo = new DriverHardWareInfo();
        driverHardWareInfo.setPuid(puid);
        driverHardWareInfo.setMac(NetworkUtil.getMacByIp(this.ip));
        return driverHardWareInfo;
    }

    @Override
    public synchronized void connect(Channel.OnConnectListener listener) {
        if (listener == null) {
            return;
        }
        // Reports the result of a reachability probe only; no socket is opened, so a later
        // openSocket can still fail.
        listener.onConnect(DriverStatus.OK == checkDriverStatus());
    }

    /**
     * Closes the streams before the socket and ignores errors; the transmitters call this in
     * finally after every job, so each job uses a fresh connection.
     */
    public void close() {
        CloseableUtil.closeQuietly(inputStream);
        CloseableUtil.closeQuietly(outputStream);
        CloseableUtil.closeQuietly(socket);
    }

    /**
     * Nothing to free here because each job's socket is already closed through close.
     */
    @Override
    public synchronized void release() {
    }

    public void transmit(byte[] data) throws Exception {
        // Empty input returns before outputStream is touched.
        if (data == null || data.length == 0) {
            return;
        }

        logger.debug("transmit() -> data.length(): {}", data.length);
        outputStream.write(data);
        outputStream.flush();
    }

    public int transmitAndRead(byte[] data, byte[] result) throws Exception {
        if (data == null || data.length == 0) {
            return 0;
        }
        outputStream.write(data);
        outputStream.flush();
        // A single read: it blocks until some bytes arrive or the read timeout passes, may fill
        // only part of result, and returns -1 at end of stream.
        return inputStream.read(result);
    }

    public byte[] transmitWithResult(byte[] data, int resultSize) throws Exception {
        if (data == null || data.length == 0) {
            return null;
        }
        logger.debug("transmitWithResult() -> data.length(): {} -> resultSize : {}", data.length, resultSize);
        outputStream.write(data);
        outputStream.flush();


        // The returned array is always resultSize long; if the single read gets fewer bytes, e.g.
        // 3 of 8, the last 5 stay zero and the caller cannot tell.
        byte[] result = new byte[resultSize];
        int resultLength = inputStream.read(result);

        // A read of 0 or -1 bytes gives null, the same as empty input.
        if (resultLength > 0) {
            return result;
        }

        logger.warn("transmitWithResult() -> result.length() -> 0");


        return null;
    }

    public void transmitWithFlowControl(byte[] data, int packageSize, int intervalInMS)
            throws Exception {
        if (data == null || data.length == 0) {
            return;
        }

        logger.debug("transmitWithFlowControl() -> data.length(): {}", data.length);

        // Example: 1000 bytes with packageSize 400 write 400, sleep, 400, sleep, then 200 with no
        // sleep; 800 bytes sleep after both chunks because the last one is full. packageSize must
        // be above zero for remainSize to shrink.
        int offset = 0;
        int remainSize = data.length;

        while (remainSize > 0) {

            int partLength = Math.min(remainSize, packageSize);
            outputStream.write(data, offset, partLength);

            offset += partLength;
            remainSize -= partLength;
            outputStream.flush();


            // 包数据没有填满，后续没有数据了
            if (partLength != packageSize) {
                continue;
            }

            CommonUtils.quietSleep(intervalInMS);
        }

        outputStream.flush();
    }

    @Override
    public DriverStatus monitor() {
        return checkDriverStatus();
    }

    public void setReadTimeout(int timeout) throws Exception {
        // Needs openSocket to have set socket first; the timeout in milliseconds applies to each
        // read on inputStream.
        socket.setSoTimeout(timeout);
    }

    /**
     * Validation runs first, so a bad ip or port fails with PARAM_ERROR before any socket is
     * created; the connect waits at most timeout milliseconds.
     */
    public void openSocket(int timeout) throws Exception {
        if (!isParamValid()) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        socket = SocketFactory.createSocket();
        InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
        // 设置超时
        socket.connect(socketAddress, timeout);
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
    }

    public boolean isParamValid() {
        if (StringUtil.isEmpty(ip)) {
            logger.error("isParamValid() -> IP is null");
            return false;
        }

        // Port 0 passes this range check.
        if (port < 0 || port > 65535) {
            logger.warn("isParamValid() -> {} Port is invalid", port);
            return false;
        }

        // A non-IPv4 string, such as a hostname, only logs a warning and is still accepted.
        if (!NetworkMonitorUtil.isValidIpv4(ip)) {
            logger.warn("isParamValid() -> {} IP is not valaid", ip);
        }

        return true;
    }

    public DriverStatus checkDriverStatus() {
        // The && keeps isReachable from probing when ip or port is invalid.
        return isParamValid() && isReachable() ?
                DriverStatus.OK : DriverStatus.DISCONNECT;
    }

    /**
     * The port probe, bounded by the monitor read timeout, runs first, and the ICMP ping runs only
     * when it fails.
     */
    boolean isReachable() {
        // ping和port检测都不通时，返回断开连接
        return NetworkMonitorUtil.isPortReachable(ip, port, connectionParameter.getMonitorReadTimeout())
                || NetworkMonitorUtil.pingIcmp(ip);
    }
}
