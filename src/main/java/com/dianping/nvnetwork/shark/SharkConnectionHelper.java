/*
 * Builds and posts debug snapshots of one connection. The owning connection passes itself as the
 * Callback and calls fireAdded, fireInfoChanged or fireRemoved from its lifecycle hooks. Each call
 * refreshes the snapshot from the Callback getters and posts it with the matching NVDebugEvent
 * code.
 */
package com.dianping.nvnetwork.shark;

import com.dianping.nvnetwork.debug.NVDebugEvent;
import com.dianping.nvnetwork.debug.NVDebugEventCode;
import com.dianping.nvnetwork.debug.NVDebugSharkConnInfo;
import com.dianping.nvnetwork.tunnel.TunnelUtils;

public class SharkConnectionHelper {

    /**
     * 连接唯一标识
     */
    private final String tunnelId = TunnelUtils.generateId();

    /**
     * 连接顺序
     */
    private int connectionIndex;

    private NVDebugSharkConnInfo info;

    private final Callback callback;

    public SharkConnectionHelper(Callback callback) {
        this.callback = callback;
    }

    public void fireAdded() {
        NVDebugEvent.post(NVDebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_ADDED, refreshInfo());
    }

    public void fireInfoChanged() {
        NVDebugEvent.post(NVDebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_INFO_CHANGE, refreshInfo());
    }


    public void fireRemoved() {
        NVDebugEvent.post(NVDebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_REMOVED, refreshInfo());
    }


    /**
     * Creates the snapshot on the first call, fixing id and IP at that moment; later calls only
     * overwrite state, counters, score and index on that same object, so every event and
     * getSharkInfo caller receives one shared instance.
     */
    NVDebugSharkConnInfo refreshInfo() {
        if (info == null) {
            info = new NVDebugSharkConnInfo();
            info.tunnelId = tunnelId;
            info.ip = callback.getIp();
        }
        info.state = callback.getState();
        info.recvCount = callback.getRecvCount();
        info.sentCount = callback.getSentCount();
        info.errorCount = callback.getErrorCount();
        info.score = callback.getScore();
        info.index = connectionIndex;
        return info;
    }

    public interface Callback {
        int getSentCount();

        int getRecvCount();

        int getState();

        double getScore();

        int getErrorCount();

        String getIp();
    }

}
