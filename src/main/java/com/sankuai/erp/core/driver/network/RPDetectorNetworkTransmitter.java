/*
 * Chooses between two ways of reading printer status, based on a volatile version field that
 * checkVersion2 sets. checkVersion2 opens the socket and sends versionCommand. It picks VERSION_V1
 * only when the reply is longer than versionThreshold, and it always closes the socket afterwards.
 * With VERSION_V1, checkPrinterStatus and queryFeedback3 send each DetectorInstructions command
 * through checkStatus and decode one reply byte per command. With any other value they defer to
 * channel.checkDriverStatus() and the superclass's queryFeedback3. Until checkVersion2 has run,
 * the default path is taken.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.JobQueue;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 容大打印机专用
 */
class RPDetectorNetworkTransmitter extends DetectorNetworkTransmitter {

    private static final Logger logger = LoggerFactory.getLogger(RPDetectorNetworkTransmitter.class.getSimpleName());

    /**
     * isFeedbackReady treats only a byte exactly equal to this value as ready feedback.
     */
    private static final byte startMarker = 0x60;//反馈就绪标识

    /**
     * checkVersion2 compares the number of bytes read with this value. An 11-byte reply gives
     * VERSION_V1, while 10 bytes or fewer gives VERSION_DEFAULT.
     */
    private static final int versionThreshold = 10;//版本检测反馈大于这个长度是V1版

    private static final byte[] statusCommand = {0x10, 0x04, 0x02};//打印状态检查

    private static final byte[] initCommand = {0x1B, '@'};//初始化命令

    private static final byte[] versionCommand = {0x1D, 'M', 0x01};//版本检测

    /**
     * Volatile, so a version written by checkVersion2 on one thread is seen by later status checks
     * on another.
     */
    private volatile Version version = Version.VERSION_DEFAULT;

    /**
     * Both constants carry the same label. Only the constant itself, never the label, selects the
     * branch in checkPrinterStatus and queryFeedback3.
     */
    enum Version {
        /**
         * 默认版本
         */
        VERSION_DEFAULT("V1", "unknow"),
        /**
         * 第一个版本
         */
        VERSION_V1("V1", "2019-04-28");

        String label;
        String description;

        Version(String label, String description) {
            this.label = label;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public String getLabel() {
            return label;
        }
    }

    RPDetectorNetworkTransmitter(String puid, DriverRecords pairs, DriverParameter parameter,
                                 JobQueue queue, CommonJobBuilder builder, Channel rpNetworkChannel, Notifier notifier,DriverConfigWrapper config) {
        super(puid, pairs, parameter, queue, builder, rpNetworkChannel, notifier,config);
    }

    @Override
    boolean isFeedbackReady(final byte aFeedback) {
        return aFeedback == startMarker;
    }


    /**
     * Sends the DetectorInstructions commands in declaration order, one reply byte each, and
     * returns the first non-OK status it decodes. Commands after that one are not sent. A read of
     * zero or fewer bytes yields DISCONNECT at once. The PRINTER_STATUS reply is read but not
     * inspected, and any other constant ends the loop with OK.
     */
    private DriverStatus checkStatus(NetworkChannel rpNetworkChannel)
            throws Exception {
        byte[] feedback = null;
        byte[] instruction = null;
        DriverStatus status = DriverStatus.OK;
        for (CommonEscInstrutionSet.DetectorInstructions detectorInstruction : CommonEscInstrutionSet.DetectorInstructions.values()) {
            instruction = detectorInstruction.command;
            // A fresh buffer per command, so a bit left over from an earlier reply cannot be
            // decoded as this command's answer.
            feedback = new byte[1];
            int readCount = rpNetworkChannel.transmitAndRead(instruction, feedback);
            if (readCount <= 0) {
                return DriverStatus.DISCONNECT;
            }
            switch (detectorInstruction) {
                case PRINTER_PAPER:
                    // Either bit 6 or bit 7 alone is enough for MISS_PAPER.
                    if (ByteUtil.isBitOne(feedback[0], 6) || ByteUtil.isBitOne(feedback[0], 7)) {
                        return DriverStatus.MISS_PAPER;
                    }
                    break;
                case PRINTER_FAULT:
                    // Bit 4 is tested before bit 6, so a byte with both set reports CUT_ERROR.
                    if (ByteUtil.isBitOne(feedback[0], 4)) {
                        return DriverStatus.CUT_ERROR;
                    }
                    if (ByteUtil.isBitOne(feedback[0], 6)) {
                        return DriverStatus.FATAL_ERROR;
                    }
                    break;
                case PRINTER_OFFLINE:
                    if (ByteUtil.isBitOne(feedback[0], 3)) {
                        return DriverStatus.OPEN_BOX;
                    }
                    if (ByteUtil.isBitOne(feedback[0], 7)) {
                        return DriverStatus.FATAL_ERROR;
                    }
                    break;
                case PRINTER_STATUS:
                    break;
                default:
                    return status;
            }
        }
        return status;
    }


    @Override
    public DriverStatus checkPrinterStatus(NetworkChannel channel, int connectTimeout) throws Exception {
        DriverStatus finalDriverStatus = DriverStatus.OK;
        switch (version) {
            case VERSION_V1:
                finalDriverStatus = checkStatus(channel);
                break;
            default:
                // Without a detected V1 printer, the channel's own status query and parser decide
                // the result.
                finalDriverStatus = channel.checkDriverStatus();
                break;
        }
        return finalDriverStatus;
    }


    @Override
    public boolean queryFeedback3(NetworkChannel channel, int connectTimeout) throws Exception {
        // 打印后检测打印机是否正常
        switch (version) {
            case VERSION_V1:
                long start = TimeUtils.nowMillis();
                // Polls with no pause between reads until the reply's bit 6 clears or
                // connectTimeout has passed, as measured by TimeUtils.nowMillis differences.
                while ((TimeUtils.nowMillis() - start) <= connectTimeout) {
                    byte[] printReadBytes = new byte[1];
                    // The read count is only logged. If nothing is read the byte stays zero, bit 6
                    // is clear, and checkStatus then detects the disconnect through its own read
                    // count.
                    int readCount = channel.transmitAndRead(statusCommand, printReadBytes);
                    logger.info("transmitDetector() -> puid: {} result: {} ", puid, ByteUtil.toSpacedHexLimited(printReadBytes, readCount));
                    if (!ByteUtil.isBitOne(printReadBytes[0], 6)) {
                        // Once bit 6 is clear, the full checkStatus sequence runs, and only OK
                        // counts as success. The cast requires the channel to be an
                        // RPNetworkChannel.
                        return checkStatus((RPNetworkChannel) channel) == DriverStatus.OK;
                    }
                    logger.debug("\u5bb9\u5927\u6253\u5370\u673a{}: \u6b63\u5728\u6253\u5370", puid);
                }
                logger.warn("{}: queryFeedback() \u8bfb\u53d6\u72b6\u6001\u8d85\u65f6", puid);
                return false;
            default:
                return super.queryFeedback3(channel, connectTimeout);
        }
    }

    /**
     * 检查容大打印机版本
     */
    Version checkVersion2(final NetworkChannel rpNetworkChannel, final byte[] feedback) {
        // Opens its own connection using the connect timeout and the monitor read timeout. The
        // caller's feedback buffer receives the raw version reply, which RPNetworkDriver decodes
        // as model text.
        try {
            rpNetworkChannel.openSocket(connectionParameter.getConnectTimeout());
            rpNetworkChannel.setReadTimeout(connectionParameter.getMonitorReadTimeout());
            int result = rpNetworkChannel.transmitAndRead(versionCommand, feedback);
            version = result > versionThreshold ? Version.VERSION_V1 : Version.VERSION_DEFAULT;
        } catch (Exception e) {
            String msg = e.getMessage();
            // Only a read timeout triggers sending initCommand. A failure of that send is logged
            // and swallowed, and other exceptions skip it.
            if (!StringUtil.isEmpty(msg) && msg.toUpperCase().contains("READ TIMED OUT")) {
                try {
                    rpNetworkChannel.transmit(initCommand);
                } catch (Exception ex) {
                    logger.error("checkVersion() ->  ", ex);
                }
            }
            // Any exception leaves the transmitter on the default status path.
            version = Version.VERSION_DEFAULT;
        } finally {
            // The socket is closed even on success, so callers must not expect it to stay open.
            rpNetworkChannel.close();
        }
        return version;
    }
}
