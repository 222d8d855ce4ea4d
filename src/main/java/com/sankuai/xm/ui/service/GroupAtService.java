package com.sankuai.xm.ui.service;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.controller.group.OnReceiveAtMeMsgListener;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;

import java.util.List;

/**
 * Listeners and @-messages are grouped by a short category. getAtMeInfos answers through its
 * callback, not a return value. The registry offers this service only after IMUIManager is
 * initialized.
 */
public interface GroupAtService {
    /**
     * 添加@我消息的监听
     *
     * @param listener 消息监听
     */
    void addAtMeListener(short category, OnReceiveAtMeMsgListener listener);


    /**
     * 添加Atme 缓存 map
     *
     * @param atMeInfo atme 信息
     */
    void addAtMeInfo(AtMeInfo atMeInfo);


    /**
     * 移除被@消息
     *
     * @param sessionId 会话类型 + 业务标识
     */
    void clearAtMe(SessionId sessionId);

    /**
     * 缓存上次滚动到的位置
     *
     * @param sessionId
     * @param msgUuid
     */
    void setLastAtMsgUuid(SessionId sessionId, String msgUuid);

    /**
     * 移除@我消息的监听
     *
     * @param listener 消息监听
     */
    void removeAtMeListener(short category, OnReceiveAtMeMsgListener listener);

    /**
     * @的消息的集合
     */
    void getAtMeInfos(SessionId id, Callback<List<AtMeInfo>> callback);

    /**
     * 添加@的消息
     *
     * @param category
     * @param imMessageList
     */
    void addAtMessages(short category, List<IMMessage> imMessageList);
}
