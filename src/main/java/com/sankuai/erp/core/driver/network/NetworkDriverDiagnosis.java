/*
 * Runs a three-step network diagnosis for the driver's channel and records each failed step as a
 * diagnosis item. Item 0 is added when the printer's ip does not answer a ping, item 1 when the
 * ping given NetworkUtil.getLocalMac() fails, and item 2 when a socket cannot be opened to the
 * printer's port. Progress goes to the callback after each step, and cancellation is checked
 * before each one. The whole run holds the channel's monitor, the same lock its synchronized
 * connect and release take, because checkPort opens and closes the channel's own socket and stream
 * fields.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.diagnosis.support.DiagnosisResultVO;
import com.sankuai.diagnosis.support.DiagnosisStatus;
import com.sankuai.erp.core.AbstractDiagnosis;
import com.sankuai.erp.core.Driver;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DiagnosisItemInfo;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.net.NetworkUtil;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.IOException;
import java.net.InetAddress;

public class NetworkDriverDiagnosis extends AbstractDiagnosis {
    private static final Logger logger = LoggerFactory.getLogger("NetworkDriverDiagnosis");
    /**
     * TTL passed to InetAddress.isReachable; with no network interface given, any interface may be
     * used.
     */
    private static final int pingTtl = 128;

    private final ConnectionParameter connectionParameter;
    protected final Channel channel;

    NetworkDriverDiagnosis(Driver driver, ConnectionParameter connectionParameter, Channel channel) {
        super(driver);
        this.connectionParameter = connectionParameter;
        this.channel = channel;
    }

    private boolean ping(String ip) {
        if (StringUtil.isEmpty(ip)) {
            logger.info("ping() -> ip is empty");
            return false;
        }
        boolean result;
        try {
            // isReachable waits up to the connect timeout in milliseconds, using ICMP echo or else
            // a TCP connection to port 7, and an IOException counts as unreachable.
            result = InetAddress.getByName(ip).isReachable(null, pingTtl, connectionParameter.getConnectTimeout());
        } catch (IOException e) {
            logger.error("ping() -> {}", e);
            result = false;
        }

        return result;
    }

    private boolean checkPort(NetworkChannel networkChannel) {
        boolean result;
        try {
            // Opens the channel's shared socket, and the finally block closes it whether or not
            // the connect worked, so no connection is left open after the check.
            networkChannel.openSocket(connectionParameter.getConnectTimeout());
            result = true;
        } catch (Exception e) {
            logger.error("port() -> {}", e);

            result = false;
        } finally {
            networkChannel.close();
        }
        return result;
    }

    @Override
    protected void runDiagnosis() {
        synchronized (channel) {
            // resultList is reused across runs, so it is emptied first.
            resultList.clear();
            DiagnosisResultVO diagnosisResultVO = new DiagnosisResultVO();
            diagnosisResultVO.setDeviceId(deviceId);
            // Other channel types finish at once with an empty item list and leave status
            // unchanged.
            if (!(channel instanceof NetworkChannel)) {
                // 非网络设备
                diagnosisResultVO.setItemIds(resultList);
                callback.onFinish(deviceId, diagnosisResultVO);
                return;
            }

            NetworkChannel networkChannel = (NetworkChannel) channel;
            // When cancelled, returns without calling onFinish.
            if (stopIfCancelled()) {
                return;
            }

            if (!ping(networkChannel.ip)) {
                resultList.add(getDiagnosisItem(0));
            }
            // Progress is reported as the number of finished steps out of diagnosisCount, here 1.
            callback.onDiagnosis(deviceId, percent(1, diagnosisCount));

            if (stopIfCancelled()) {
                return;
            }

            if (!ping(NetworkUtil.getLocalMac())) {
                resultList.add(getDiagnosisItem(1));
            }
            callback.onDiagnosis(deviceId, percent(2, diagnosisCount));

            if (stopIfCancelled()) {
                return;
            }
            if (!checkPort(networkChannel)) {
                resultList.add(getDiagnosisItem(2));
            }
            callback.onDiagnosis(deviceId, percent(3, diagnosisCount));


            status = DiagnosisStatus.DIAGNOSIS_FINISH;
            diagnosisResultVO.setItemIds(resultList);
            callback.onFinish(deviceId, diagnosisResultVO);
        }
    }

    @Override
    protected DiagnosisItemInfo createItemInfo() {
        return DiagnosisItemInfo.NETWORK_DIAGNOSIS;
    }
}
