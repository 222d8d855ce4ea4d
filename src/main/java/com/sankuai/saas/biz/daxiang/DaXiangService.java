/*
 * Contract for the instant-messaging client layered on IMService: connecting with a token, host,
 * user id and client type, logging in and off, opening chat sessions, and reading user info,
 * session lists and unread counts. Query and change results arrive as RxJava Observables, and
 * connection changes arrive as ConnectEvent values. Multi-device sync and notification switches
 * are exposed through IMPluginPermission.
 */
package com.sankuai.saas.biz.daxiang;

import com.sankuai.saas.biz.daxiang.module.ConnectEvent;
import com.sankuai.saas.biz.daxiang.module.IMPluginPermission;
import com.sankuai.saas.foundation.im.IMService;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIInfo;

import java.util.List;

import rx.Observable;

public interface DaXiangService extends IMService {

    /**
     * Interface constant, so implicitly public static final.
     */
    String initTaskKey = "DX_INIT_TASK";

    //是否支持多端同步
    boolean supportMultiDevice();

    void setEnableNotification(boolean enable);

    // 返回当前是否已经连接
    boolean isConnected();

    // 用于获取是否支持多端同步和通知提醒
    IMPluginPermission getIMPluginPermission();

    void setIMPluginPermission(IMPluginPermission iMPluginPermission);

    void connect(String appToken, String hostUrl, String userId, String clientType);

    void login(boolean isAutoConnect);

    @Override
    void login();

    void logoff();

    void disconnect();

    long queryCurrentUid();

    // 会话创建的入口
    void startSession(long fromUid, long toUid, int viewId, short fromAppId, short toAppId, String businessId, boolean isOnline);

    Observable<UIInfo> queryUserInfo(long bizType, short fromAppId, short appId);

    Observable<List<UIChatlistInfo>> getAllSession();

    Observable<List<Session>> observeSessionChange();

    Observable<Integer> getUnreadSessionCount();

    Observable<ConnectEvent> observeConnection();

    // 查询所有未读消息数量
    Observable<Integer> getUnreadCount();
}
