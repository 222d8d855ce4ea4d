/*
 * Probes a network printer for its details. It opens TCP to port 4000, sends the status query
 * instruction and reads a length-prefixed JSON packet with MtPrinterInfoParserUtil. The result is
 * mapped to NetworkPrintInfo. The port argument is only copied into the result; the query always
 * goes to port 4000.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.nsd.NetworkPrintInfo;
import com.sankuai.erp.core.nsd.PrinterInfoBean;
import com.sankuai.erp.core.parser.instruction.SNBCNsdEscInstructionSet;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NsdPrinterUtils {
    private static final Logger logger = LoggerFactory.getLogger("NsdPrinterUtils");

    private static final int connectTimeout = 3000;
    private static final int socketTimeout = 5000;
    private static final int nsdPort = 4000;

    /**
     * Null when there is no bean or when both model and manufacturer are empty. Model takes
     * precedence for the driver model. An MT of "custom" selects a private-protocol puid built
     * from the service name.
     */
    private static NetworkPrintInfo toNetworkPrintInfo(String serviceName, String host, int port, PrinterInfoBean infoBean) {
        if (infoBean == null) {
            return null;
        }
        if (StringUtil.isEmpty(infoBean.getModel()) && StringUtil.isEmpty(infoBean.getManufacture())) {
            return null;
        }
        NetworkPrintInfo printInfo = new NetworkPrintInfo();
        if (!StringUtil.isEmpty(infoBean.getModel())) {
            printInfo.setDriverModel(DriverModel.fromModel(infoBean.getModel()));
        } else {
            printInfo.setDriverModel(DriverModel.fromBrandForOther(infoBean.getManufacture()));
        }
        String puid =
                CommonUtils.isEqualNullSafe("custom", infoBean.getMT())
                        ? PuidUtils.buildPrivateProtoPuid(serviceName)
                        : PuidUtils.buildNsdPrinterPuid(serviceName);
        printInfo.setPuid(puid);
        printInfo.setIp(host);
        printInfo.setPort(port);
        printInfo.setSupportBeep(infoBean.isBeep());
        return printInfo;
    }

    public static NetworkPrintInfo queryPrintInfo2(String serviceName, String host, int port) {
        logger.info("queryPrintInfo() -> serviceName = {},ip = {},port = {}", serviceName, host, port);
        SNBCNsdEscInstructionSet instructionSet = new SNBCNsdEscInstructionSet();
        Socket socket = new Socket();
        InputStream in = null;
        OutputStream out = null;
        PrinterInfoBean infoBean = null;
        try {
            socket.connect(new InetSocketAddress(host, nsdPort), connectTimeout);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            // The connect has a 3 s limit and each read 5 s. A read timeout is an IOException, so
            // it ends in a null bean and a null result.
            socket.setSoTimeout(socketTimeout);
            socket.setTcpNoDelay(true);
            // A linger time of 0 makes close reset the connection at once instead of a graceful
            // shutdown.
            socket.setSoLinger(true, 0);
            out.write(instructionSet.queryStatus(), 0, instructionSet.queryStatus().length);
            out.flush();
            int packetLen = MtPrinterInfoParserUtil.readPacketLength(in);
            // An invalid header or zero length returns null early; the finally block still closes
            // the socket and both streams.
            if (packetLen <= 0) {
                return null;
            }
            infoBean = MtPrinterInfoParserUtil.readPrinterInfo(in, packetLen);
            logger.debug("covertPrinterInfoBeanToPrinterNsdInfo->printerInfoBean={}", infoBean);
        } catch (IOException e) {
            logger.warn("queryAndCacheInfo->信息失败", e);
        } finally {
            CloseableUtil.closeQuietly(in);
            CloseableUtil.closeQuietly(out);
            CloseableUtil.closeQuietly(socket);
        }
        return toNetworkPrintInfo(serviceName, host, port, infoBean);
    }
}
