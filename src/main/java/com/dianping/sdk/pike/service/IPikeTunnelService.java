/*
 * Contract for a tunnel service used by the rest of the SDK: it opens and resets the tunnel, goes
 * through a start, stop and destroy lifecycle, reports its state to registered listeners and to
 * queries, sends Packet objects and takes a PikeTunnel.Callback.
 */
package com.dianping.sdk.pike.service;

import com.dianping.sdk.pike.TunnelStateListener;
import com.dianping.sdk.pike.packet.Packet;

/**
 * PikeTunnelService
 */
public interface IPikeTunnelService {

    /**
     * 建立通道
     */
    void connect();

    /**
     * 断开通道
     */
    void reset();

    /**
     * 设置状态监听
     */
    void addStateListener(TunnelStateListener listener);

    /**
     * 移除状态监听
     */
    void removeStateListener(TunnelStateListener listener);

    boolean isEnable();

    void start();

    boolean isStarted();

    void stop();

    void destroy();

    int getState();

    boolean isRunning();

    boolean isConnected();

    void sendPacket(Packet packet);

    void setCallback(PikeTunnel.Callback callback);

    void checkHeartbeat();
}
