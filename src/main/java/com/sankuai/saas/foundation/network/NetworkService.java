/*
 * Declares the network service contract: heartbeat probing, mock account and stage switching for
 * testing, access to the call factory, fingerprint and config refresh, and queries of the current
 * net mode, state and cause. The values in the @Def annotations agree with one another and with
 * NetworkServiceImpl. Mode 2 is what isOfflineMode reads as offline, which matches isOfflineMode's
 * true and isOnlineMode's false. State 8 with cause 1 is the pair the heartbeat sets when it finds
 * no network.
 */
package com.sankuai.saas.foundation.network;

import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.network.enumeration.NetType;
import com.sankuai.saas.framework.service.annotation.DefBoolean;
import com.sankuai.saas.framework.service.annotation.DefInt;
import com.sankuai.saas.framework.service.annotation.DefString;

/**
 * 网络服务
 */
public interface NetworkService {
    String NETWORK_INIT_TASK_NAME = "NETWORK_INIT_TASK";

    /**
     * 心跳包检查
     */
    void checkHeartBeat();

    /**
     * 注册app Mock配置
     *
     * @param domainAccount Mock域账号
     */
    void registerAppMock(@Nullable String domainAccount);

    /**
     * 切换网络环境
     *
     * @param netStage 网络环境
     */
    void switchNetStage(int netStage);

    /**
     * 获取call factory
     */
    @Nullable
    Object getCallFactory();

    /**
     * 获取当前网络模式
     */
    @DefInt(2)
    int getCurrentNetMode();

    /**
     * 获取当前网络状态
     */
    @DefInt(8)
    int getCurrentNetState();

    /**
     * 获取当前网络状态原因
     */
    @DefInt(1)
    int getCurrentNetStateCause();

    /**
     * 获取当前网络类型
     */
    NetType getCurrentNetType();

    /**
     * 获取当前设备指纹信息
     */
    @DefString
    String getFingerprint();

    /**
     * 当前是否是离线模式
     */
    @DefBoolean(true)
    boolean isOfflineMode();

    /**
     * 当前是否是在线模式
     */
    @DefBoolean(false)
    boolean isOnlineMode();

    /**
     * 刷新网络配置
     *
     * @param force 是否强制刷新
     */
    void refreshNetworkConfig(boolean force);

    /**
     * 切换网络模式
     *
     * @param netMode 网络模式
     */
    void switchNetMode(int netMode);
}
