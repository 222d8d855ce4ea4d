/*
 * Checks a BTP_M300 printer's state by opening a fresh socket to the detector port, sending each
 * detector instruction and decoding the first byte of each reply. The socket is connected with the
 * configured connect timeout and reads are bounded by the monitor read timeout. The bit decoding
 * matches BTP_M300_BumpDetectorNetworkTransmitter.queryInstructionStatus, but this class runs over
 * its own short-lived connection instead of the print channel. An exception anywhere in the check
 * becomes DISCONNECT and is recorded in mErrorReason. The streams and the socket are closed after
 * every call.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.ErrorReason;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.SocketFactory;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class BTP_M300_DetectorNetworkChannel extends DetectorNetworkChannel {

    private static final Logger logger = LoggerFactory.getLogger("BTP_M300_DetectorNetworkChannel");

    @Override
    protected Logger createLogger() {
        return logger;
    }


    @Override
    public DriverStatus checkDriverStatus() {
        // DISCONNECT is also the result when the connection parameters fail isParamValid, in which
        // case no socket is opened.
        DriverStatus driverStatus = DriverStatus.DISCONNECT;
        if (!isParamValid()) {
            return driverStatus;
        }

        Socket socket = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // A new socket is created for every check, so no connection state carries over between
            // calls.
            socket = SocketFactory.createSocket();
            // The connect timeout only bounds the connection handshake; read waits are bounded
            // separately below.
            socket.connect(new InetSocketAddress(ip, connectionParameter.getDetectorPort()), connectionParameter.getConnectTimeout());

            inputStream = socket.getInputStream();


            outputStream = socket.getOutputStream();
            // With SO_TIMEOUT set, a blocking read that gets no reply throws
            // SocketTimeoutException. The catch below turns that into DISCONNECT.
            socket.setSoTimeout(connectionParameter.getMonitorReadTimeout());

            driverStatus = queryStatusOverStream(inputStream, outputStream);
            if (driverStatus != DriverStatus.OK) {
                logger.warn("queryDriverStatus() puid: {} status: {}", puid, driverStatus.getStatus());
            }
        } catch (Exception e) {
            // mErrorReason is updated only on this exception path. A non-OK status decoded from a
            // reply leaves it unchanged.
            mErrorReason = ErrorReason.msgOf(e);
            logger.error("queryDriverStatus() ip -> {}, errorReason -> {}, exception : ", ip, mErrorReason, e);
            driverStatus = DriverStatus.DISCONNECT;
        } finally {
            // The streams and socket are closed in finally, so a failed connect or read still
            // releases the socket.
            CloseableUtil.closeQuietly(inputStream);
            CloseableUtil.closeQuietly(outputStream);
            CloseableUtil.closeQuietly(socket);
        }

        return driverStatus;
    }

    /**
     * Package-private constructor, called from BTP_M300_BumpNetworkDriver.getChannel.
     */
    BTP_M300_DetectorNetworkChannel(String puid, ConnectionParameter connectionParameter) {
        super(puid, connectionParameter);
    }

    private DriverStatus queryStatusOverStream(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        // Guards against missing streams before anything is written.
        if (inputStream == null || outputStream == null) {
            logger.warn("{} queryDriverStatusByInstructions() -> socket error ", puid);
            return DriverStatus.DISCONNECT;
        }

        for (final CommonEscInstrutionSet.DetectorInstructions item : CommonEscInstrutionSet.DetectorInstructions.values()) {
            // Each command is flushed before its reply is read, so the bytes read belong to this
            // instruction.
            outputStream.write(item.command);
            outputStream.flush();

            // The buffer holds up to four bytes, and a read returning fewer is accepted, but only
            // result[0] is decoded.
            final byte[] result = new byte[4];

            // A blocking read returns -1 when the peer has closed the stream; that, like any
            // non-positive count, ends the check as DISCONNECT.
            if (inputStream.read(result, 0, 4) <= 0) {
                logger.error("{} queryDriverStatusByInstructions() -> error -> instruction {} -> bytes {}", puid, ByteUtil.toSpacedHex(item.command), ByteUtil.toSpacedHex(result));
                return DriverStatus.DISCONNECT;
            }

            logger.debug("{} queryDriverStatusByInstructions() -> instruction {} -> bytes {}", puid, ByteUtil.toSpacedHex(item.command), ByteUtil.toSpacedHex(result));
            // This decoding must stay in step with BTP_M300_BumpDetectorNetworkTransmitter so that
            // the monitor and the transmitter report the same status for the same bytes.
            switch (item) {
                case PRINTER_STATUS:
                    // bit4、bit6、bit7 任一置位即视为离线
                    if (ByteUtil.isBitOne(result[0], 4) ||
                            ByteUtil.isBitOne(result[0], 6) ||
                            ByteUtil.isBitOne(result[0], 7)) {
                        return DriverStatus.OFFLINE;
                    }
                    break;

                case PRINTER_OFFLINE:
                    // The order of the checks sets the precedence: a byte with bits 3 and 7 set
                    // reports OPEN_BOX.
                    if (ByteUtil.isBitOne(result[0], 3)) {
                        return DriverStatus.OPEN_BOX;
                    }
                    if (ByteUtil.isBitOne(result[0], 6)) {
                        return DriverStatus.MISS_PAPER;
                    }
                    if (ByteUtil.isBitOne(result[0], 7)) {
                        return DriverStatus.RECOVERABLE_ERROR;
                    }
                    break;

                case PRINTER_FAULT:
                    if (ByteUtil.isBitOne(result[0], 3)) {
                        return DriverStatus.RECOVERABLE_ERROR;
                    }
                    if (ByteUtil.isBitOne(result[0], 4)) {
                        return DriverStatus.CUT_ERROR;
                    }
                    if (ByteUtil.isBitOne(result[0], 6)) {
                        return DriverStatus.FATAL_ERROR;
                    }
                    if (ByteUtil.isBitOne(result[0], 7)) {
                        return DriverStatus.RECOVERABLE_ERROR;
                    }

                    break;
                case PRINTER_PAPER:
                    // MISS_PAPER is reported only when bits 6 and 7 are both set.
                    if (ByteUtil.isBitOne(result[0], 6) &&
                            ByteUtil.isBitOne(result[0], 7)) {
                        return DriverStatus.MISS_PAPER;
                    }
                    break;
                default:
                    break;
            }
        }

        // OK is returned only after all instructions have replied with no checked bit set.
        return DriverStatus.OK;
    }
}
