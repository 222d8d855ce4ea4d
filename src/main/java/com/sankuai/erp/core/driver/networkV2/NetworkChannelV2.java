/*
 * Drives a printer over a TCP socket to the host and port parsed from puid, and reports whether
 * that printer is reachable. setReadTimeout opens the socket and both streams, which exchange,
 * readStatus, writeChunk, writeData, readData and bytesAvailable then use, and close shuts them
 * again. detectStatusStrict runs the whole open, query, close sequence for one status check.
 * monitor chooses between that check and detectStatus, which only probes the port or pings. The
 * status checks, the hardware query and onAddressChange2 share ip, port and hardWareInfo.
 */
package com.sankuai.erp.core.driver.networkV2;

import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.TransmitterException;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.ErrorReason;
import com.sankuai.erp.core.driver.AbstractChannelV2;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.exception.PrinterUnknownException;
import com.sankuai.erp.core.net.NetworkMonitorUtil;
import com.sankuai.erp.core.net.NetworkUtil;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.parser.instruction.TsplInstructionSet;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.SocketFactory;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网络连接对象<br>
 */
public class NetworkChannelV2 extends AbstractChannelV2 {
    /**
     * socket
     */
    protected Socket socket;
    /**
     * 想打印机设备写入数据的输出流
     */
    protected OutputStream outputStream;
    /**
     * 针对于可以获取设备数据的输入流
     */
    protected InputStream inputStream;
    /**
     * 打印机ip，线程同步，用于获取数据以及状态监控，tcp连接
     */
    public volatile String ip;
    /**
     * 打印机端口号
     */
    public volatile int port;
    /**
     * 硬件信息
     */
    protected DriverHardWareInfo hardWareInfo;
    /**
     * 指令集合
     */
    protected final InstructionSet instructionSet;

    /**
     * 初始化网络通道对象<br>
     *
     * @param puid                 标识打印机唯一信息
     * @param connectionParameter  连接时所需参数
     * @param driverConfig
     * @param printerInstructions 打印指令集
     */
    public NetworkChannelV2(String puid, ConnectionParameter connectionParameter,
                              DriverConfigWrapper driverConfig, InstructionSet printerInstructions) {
        super(puid, connectionParameter, driverConfig,printerInstructions);
        // The host part of puid becomes ip, or empty when there is none, and the port defaults to
        // 9100. An empty ip makes isParamValid3 fail, so every status check then reports
        // DISCONNECT.
        ip = PuidUtils.parseHost(puid, "");
        port = PuidUtils.parsePort(puid, 9100);
        // detectStatusStrict picks its follow-up step from the runtime type of this set.
        instructionSet = printerInstructions;

    }

    /**
     * 建立到打印机的socket连接，并打开输入输出流
     *
     * @param timeoutMillis 连接超时毫秒数
     * @throws Exception
     */
    @Override
    public void setReadTimeout(int timeoutMillis) throws Exception {
        // Opens a fresh socket to ip and port, and timeoutMillis bounds only the connect; read
        // timeouts are set per call later. Each call replaces socket and both stream fields, so
        // callers pair it with close, as detectStatusStrict does in its finally block.
        if (!isParamValid3()) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }
        socket = SocketFactory.createSocket();
        // An unreachable host or a refused port throws here, before either stream field is
        // replaced.
        socket.connect(new InetSocketAddress(ip, port), timeoutMillis);
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
    }


    /**
     * 发送指定的数据到打印机，并获取返回结果
     *
     * @param data         待发送的数据
     * @param lengthResult 期望接收到的返回字节数
     * @param timeout      阻塞等待返回数据的超时毫秒数
     * @return 返回指定长度的数据，或者null
     * @throws Exception
     */
    @Override
    public byte[] exchange(byte[] data, int lengthResult, int timeout) throws Exception {
        // Null or empty data sends nothing. The same null return also means "no reply wanted" and
        // "no reply read".
        if (data == null || data.length == 0) {
            return null;
        }

        logger.info("transmitWithResult() -> data.length(): {} -> resultSize : {}", data.length, lengthResult);

        outputStream.write(data);
        outputStream.flush();

        // A non-positive lengthResult makes this a write-only call, and the data has already been
        // flushed.
        if (lengthResult <= 0) {
            return null;
        }

        // The timeout is set after the write, so it bounds only the wait for the reply. A read
        // that runs past it throws SocketTimeoutException rather than returning null.
        socket.setSoTimeout(timeout);

        byte[] result = new byte[lengthResult];
        // One read call is made, and a result of -1 (end of stream) gives null.
        int length = inputStream.read(result);
        if (length <= 0) {
            logger.info("transmitWithResult() -> result.length() -> 0");
            return null;
        }

        return result;
    }

    @Override
    public int readStatus(byte[] in, byte[] out, int outSize, int timeout) throws Exception {
        // Null or empty input returns 0 without touching the socket. Otherwise the result is the
        // raw count from one read into out: -1 at end of stream, or else the number of bytes
        // placed at the start of out.
        if (in == null || in.length == 0) {
            return 0;
        }

        // Unlike exchange, the timeout is set before the write.
        socket.setSoTimeout(timeout);
        outputStream.write(in);
        outputStream.flush();

        return inputStream.read(out);
    }

    /**
     * 将数据发送到打印机端
     *
     * @param data    存储需要打印字节的缓冲区
     * @param timeout 打印数据超时时间
     * @throws Exception
     * @see NetworkChannelV2
     */
    @Override
    public void writeChunk(byte[] data, int timeout) throws Exception {
        try {
            // Null or empty data returns before the socket is used, so the call succeeds even when
            // no connection is open.
            if (null == data || data.length == 0) {
                return;
            }
            socket.setSoTimeout(timeout);

            logger.info("writeChunk() -> ip:{}  data.length(): {}", ip, data.length);

            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            // An IOException is reported as TransmitterException, and any other Exception as
            // PrinterUnknownException, so callers see only these two types.
            throw new TransmitterException(e);
        } catch (Exception e) {
            throw new PrinterUnknownException(e);
        }
    }

    /**
     * 基于流控机制的方式将数据发送到打印机端
     *
     * @param data          存储需要打印字节的缓冲区
     * @param packageSize   分包大小
     * @param packageDelayed 每包数据流控延迟时间,单位：毫秒
     * @throws Exception
     *
     * @see NetworkChannelV2
     */
    @Override
    public void writeData(byte[] data, int packageSize, int packageDelayed) throws Exception {
        try {
            if (null == data || data.length == 0) {
                return;
            }

            logger.info("writeData() -> ip:{}  data.length(): {}", ip, data.length);

            // Example: 1000 bytes with packageSize 400 go out as 400, 400 and 200, each flushed.
            // The delay follows only the two full packages, because the last split is shorter than
            // packageSize. With 800 bytes, the delay also follows the final package.
            int pos = 0;
            int remain = data.length;
            while (remain > 0) {
                int split = Math.min(remain, packageSize);
                outputStream.write(data, pos, split);
                pos += split;
                remain -= split;

                outputStream.flush();

                if (packageSize == split) {
                    CommonUtils.quietSleep(packageDelayed);
                }
            }

            outputStream.flush();
        } catch (IOException e) {
            throw new TransmitterException(e);
        } catch (Exception e) {
            throw new PrinterUnknownException(e);
        }
    }
    /**
     * 连接。
     */
    @Override
    public synchronized void connect(Channel.OnConnectListener onConnectListener){

        // A null listener returns at once, and no check runs. connect and release are synchronized
        // on this channel, the same lock that SyncChannelMonitorV2.monitorOnce takes, so a connect
        // check never overlaps a monitor round.
        if (onConnectListener == null){
            return;
        }
        try {
            // Success means monitor returned OK. Any other status, or an exception, reports false
            // to the listener.
            boolean resultConnect = monitor() == DriverStatus.OK;
            onConnectListener.onConnect(resultConnect);
        }catch (Exception e){
            errorReason = ErrorReason.msgOf(e);
            logger.error("connect()->ip:{} errorReason:{} open socket", ip,errorReason, e);
            onConnectListener.onConnect(false);
        }

    }
    /**
     * 查询打印机实时状态，以判定连接是否正常及是否忙碌
     * 备注：查询成功则连接状态正常
     *
     * @return 打印机当前状态
     */
    @Override
    public DriverStatus detectStatusStrict() {
        // Bad parameters return before the try, so no socket is opened and close is not called.
        if (!isParamValid3()) {
            return DriverStatus.DISCONNECT;
        }
        try {
            //建立连接
            setReadTimeout(connectionParameter.getConnectTimeout());
            // 查询缓冲区状态
            DriverStatus status = queryDriverStatus(connectionParameter.getMonitorReadTimeout());
            //ESC指令集补发一次指令，TSPL指令集稍作等待
            if(instructionSet instanceof EscInstructionSet){
                // For an ESC set, the bytes that setFontStyle returns with all three flags false
                // are written on the still-open connection after the status query. A TSPL set
                // instead gets a 50 ms pause before the socket closes.
                byte[] printerQueryShare = ((EscInstructionSet)instructionSet).setFontStyle(false,false,false);
                outputStream.write(printerQueryShare);
                outputStream.flush();
            } else if(instructionSet instanceof TsplInstructionSet){
                CommonUtils.quietSleep(50);
            }
            // A successful check clears errorReason, so errorReason only describes the latest
            // failure.
            errorReason = null;
            return status;
        } catch (Exception e) {
            errorReason = ErrorReason.msgOf(e);
            logger.error("detectStatusStrict() -> ip:{} errorReason:{} exception", ip,errorReason, e);
            // The descriptive fields are nulled, but puid and mac stay. Because driverType becomes
            // null, the cache test in queryDriverHardWareInfo fails and the next call fills
            // driverType in again.
            if(hardWareInfo != null){
                hardWareInfo.setDriverType(null);
                hardWareInfo.setCustomBrandName(null);
                hardWareInfo.setModelId(null);
                hardWareInfo.setManufacture(null);
                hardWareInfo.setBrandName(null);
                hardWareInfo.setModelVersion(null);
                hardWareInfo.setVersion(null);
            }
            return DriverStatus.DISCONNECT;
        } finally {
            // close runs on both outcomes, so each strict check uses a connection of its own and
            // leaves the streams closed afterwards.
            close();
        }
    }

    /**
     * 查询打印机连接状态，不用考虑打印机是否繁忙
     *
     * @return 打印机当前状态
     */
    @Override
    public DriverStatus detectStatus() {
        // OK only when isReachable finds the port reachable or the host answers a ping. No stream
        // field is touched.
        if (!isParamValid3()) {
            return DriverStatus.DISCONNECT;
        }
        return isReachable()? DriverStatus.OK : DriverStatus.DISCONNECT;
    }

    /**
     * 检查当前参数是否合法
     *
     * @return <code>true</code> 合法；<code>false</code> 非法。
     */
    public boolean isParamValid3() {
        // An empty ip is rejected, and so is a port outside 0 to 65535.
        if (StringUtil.isEmpty(ip)) {
            logger.error("isParamValid() -> IP is null");
            return false;
        }
        if (port < 0 || port > 65535) {
            logger.warn("isParamValid() -> {} Port is invalid", port);
            return false;
        }
        // A value that is not IPv4 is only logged, and the method still returns true.
        if (!NetworkMonitorUtil.isValidIpv4(ip)) {
            logger.warn("isParamValid() -> {} IP is not valaid", ip);
        }
        return true;
    }

    /**
     * 打印机状态监控。<br />
     *
     * @return 打印机当前状态
     */
    @Override
    public DriverStatus monitor() {
        // detectStatus runs only when driverConfig is non-null and isEnablePreventThrow() is
        // false. A null config or a true flag runs detectStatusStrict, which opens and closes a
        // socket on each call.
        if (driverConfig != null && !driverConfig.isEnablePreventThrow()) {
            return detectStatus();
        } else {
            return detectStatusStrict();
        }
    }

    /**
     * 获取当前输入流所能提供用来读取的数据大小
     *
     * @return 当前输入流所能提供用来读取的数据大小
     * @throws Exception
     */
    @Override
    protected int bytesAvailable() throws Exception {
        // -1 signals that setReadTimeout has never opened a stream.
        if (inputStream == null) {
            return -1;
        }

        return inputStream.available();
    }

    /**
     * 从输入流中读取byte数组的数据
     *
     * @param buffer       数据缓冲区
     * @param offset       偏移量开始索引
     * @param length       待读取的最大字节数，将读取的字节数
     * @param timeoutMills 超时毫秒数，其值为 <code>0</code>表示无限期阻止。
     * @return 读取的字节数
     * @throws Exception
     */
    @Override
    protected int readData(byte[] buffer, int offset, int length, int timeoutMills) throws Exception {
        if (inputStream == null) {
            return -1;
        }

        // A timeoutMills of 0 lets the read block without limit, as setSoTimeout defines. A
        // positive value throws SocketTimeoutException once it elapses. A result of -1 means
        // either no stream or end of stream.
        socket.setSoTimeout(timeoutMills);

        return inputStream.read(buffer, offset, length);
    }

    /**
     * 关闭相关连接流对象
     */
    @Override
    public void close() {
        // Streams are closed before the socket. The fields keep their references, so bytesAvailable()
        // and readBytes still see a non-null stream after close.
        CloseableUtil.closeQuietly(inputStream);
        CloseableUtil.closeQuietly(outputStream);
        CloseableUtil.closeQuietly(socket);
    }

    /**
     * 释放相关资源，调用者须注意线程运行状态，确保安全关闭
     */
    @Override
    public synchronized void release() {
        // This holds the same lock as connect and as the monitor's synchronized(channel) block, so
        // release waits for a running check to finish.
        close();
    }
    /**
     * ip改变时候，进行端口和ip更新
     */
    protected void onAddressChange2(String ip, int port){
        logger.info("onAddressChange() -> old -> Ip={},port={}; new -> Ip={},port={};", this.ip, this.port, ip, port);
        // An equal ip (compared null-safe) and an equal port return early. New values do not touch
        // an open socket; they take effect at the next setReadTimeout or isReachable call. The
        // fields are volatile, so the monitor thread sees them.
        if (CommonUtils.isEqualNullSafe(this.ip, ip) && this.port == port) {
            return;
        }
        this.ip = ip;
        this.port = port;
    }

    /**
     * 查询硬件信息
     **/
    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        // Created lazily and kept, so every caller gets the same object, which is updated in
        // place.
        if (hardWareInfo == null) {
            hardWareInfo = new DriverHardWareInfo();
        }
        // 已经通过其他方式设置成功时，直接跳过
        if (hardWareInfo.getDriverType() != null
                && hardWareInfo.getMac() != null
                && hardWareInfo.getPuid() != null) {
            return hardWareInfo;
        }
        // Reached when any of the three fields is missing, for example after detectStatusStrict
        // nulled driverType. An empty MAC leaves mac unset, so the lookup repeats on later calls
        // until it succeeds.
        hardWareInfo.setPuid(puid);
        String mac = NetworkUtil.getMacByIp(ip);
        if (!StringUtil.isEmpty(mac)) {
            hardWareInfo.setMac(mac);
        }
        // The type is derived from the puid alone, not read from the printer.
        DriverType driverType = PuidUtils.detectDriverType(puid);
        hardWareInfo.setDriverType(driverType);
        return hardWareInfo;
    }

    boolean isReachable() {
        // The ping runs only when the port check fails, so a host that is down goes through both
        // checks.
        return NetworkMonitorUtil.isPortReachable(ip, port,connectionParameter.getMonitorReadTimeout()) ||
                NetworkMonitorUtil.pingIcmp(ip);
    }

    /**
     * 获取日志对象
     *
     * @return 获取日志对象
     */
    @Override
    protected Logger createLogger() {
        return LoggerFactory.getLogger("NetworkChannelV2");
    }
}
