/*
 * Tunnel service that gets its connection addresses from the lab LB delegate. Constructing it or
 * restarting it starts that delegate's periodic refresh, which does nothing until the delegate has
 * been initialized.
 */
package com.dianping.sdk.pike.service;

import android.content.Context;

import com.dianping.nvlbservice.IPModel;
import com.dianping.sdk.pike.PikeLogger;
import com.dianping.sdk.pike.util.PikeUtils;

import java.net.SocketAddress;
import java.util.List;

/**
 * Lab版本的隧道服务实现
 * 
 * 特点：
 * - 使用PikeLabLBServiceDelegate获取IP地址
 */
public class PikeLabTunnelService extends PikeBaseTunnelService {
    private static final String TAG = "PikeLabTunnelService";

    public PikeLabTunnelService(Context context) {
        super(context, TAG);
        // 启动定时刷新
        PikeLabLBServiceDelegate.getInstance().startPeriodicRefresh();
    }

    /**
     * 获取连接地址列表
     */
    @Override
    public List<SocketAddress> getSocketAddresses() {
        // 如果隧道已关闭，返回null
        if (tunnelAdapter == null || tunnelAdapter.isClosed()) {
            // A null result, not an empty list, signals that the inherited tunnel adapter is
            // absent or closed; an open tunnel whose delegate is not yet initialized gets an empty
            // list instead.
            return null;
        }

        List<IPModel>  ipModels = PikeLabLBServiceDelegate.getInstance().getIPModels();
        List<SocketAddress> addresses = PikeUtils.toSocketAddresses(ipModels);

        PikeLogger.d(TAG, "addresses: " + addresses);

        return addresses;
    }

    @Override
    public void onRestart() {
        PikeLabLBServiceDelegate.getInstance().startPeriodicRefresh();
    }
}
