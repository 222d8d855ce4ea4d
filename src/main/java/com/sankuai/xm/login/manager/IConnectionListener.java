package com.sankuai.xm.login.manager;

import com.sankuai.xm.login.beans.AuthResult;

/**
 * Base callback set with no status-code callback. Implement ConnectionListener to receive codes as
 * well.
 */
public interface IConnectionListener {
    /**
     * 下行数据推送
     *
     * @param appId   业务号
     * @param tlvData 下行的数据
     */
    void onDataReceived(int appId, byte[] tlvData);

    /**
     * 会话事件
     *
     * @param sessionId 会话 ID
     * @param event    事件类型
     */
    void onSessionEvent(long sessionId, int event);

    /**
     * 连接状态变化
     */
    void onConnectStatusChanged(int status);

    /**
     * 网络状态变化
     */
    void onNetworkChanged(boolean isAvailable);

    /**
     * 认证结果
     */
    void onAuthResult(AuthResult auth);
}
