/*
 * Scores the current connection as networkType times 10000 plus any positive signal strength, or 0
 * when it is disconnected or the type is negative; e.g. type 3 with strength 45 gives 30045.
 */
package com.dianping.nvnetwork.shark.monitor;

import com.dianping.nvnetwork.shark.monitor.util.ConnectStateUtil;

/**
 * 网络质量计算相关
 */
class NetMonitorUtil {


    /**
     * 网络类型的分量乘以10000，网络强度大于0时加上网络强度的原始值；未连接时为0
     */
    static int computeNetScore() {
        int score = 0;
        ConnectStateUtil.ConnectState state = ConnectStateUtil.getConnectState();
        if (state.networkType >= 0 && state.connected) {
            score = state.networkType * 10000;
            if (state.signalStrength > 0) {
                score += state.signalStrength;
            }
        }
        return score;

    }
}
