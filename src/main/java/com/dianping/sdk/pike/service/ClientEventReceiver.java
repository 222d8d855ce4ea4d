package com.dianping.sdk.pike.service;

import com.dianping.sdk.pike.auth.AuthInfoModel;

/**
 * 客户端自身事件接收者
 */
public interface ClientEventReceiver {

    /**
     * 通道正在连接
     */
    void onTunnelConnecting();

    /**
     * 通道结束
     */
    void onTunnelClosed();

    /**
     * 通道就绪
     */
    void onTunnelReady();

    /**
     * 被踢下线，原因在接口的参数里
     */
    void onKickedOut(String reason);

    /**
     * 鉴权完成
     */
    void onAuthResult(AuthInfoModel authInfoModel);
}
