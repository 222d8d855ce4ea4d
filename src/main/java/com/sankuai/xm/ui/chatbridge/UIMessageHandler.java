/*
 * Static converters that turn IM-layer objects (sessions, vCards, session IDs, messages, push chat
 * types) into the values the UI layer uses. toChatlistInfo copies a session's last message into a
 * new UIChatlistInfo and fills its summary through buildSummary. buildSummary asks IMUIMsgUtils
 * for the text using the application context from LifecycleService. toChatlistInfos applies
 * toChatlistInfo to each element of a list. No state is kept between calls.
 */
package com.sankuai.xm.ui.chatbridge;

import androidx.annotation.NonNull;

import com.sankuai.xm.base.lifecycle.LifecycleService;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.im.vcard.VCardController;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息上层操作类，用于Session等到界面实体类进行转换
 */


public class UIMessageHandler {

    /**
     * 将Session转换成界面层会话列表Item对象
     *
     * @param session
     * @return 会话列表实体对象
     */
    public static UIChatlistInfo toChatlistInfo(Session session) {
        // The object is created before the null check, so a null session still yields an item with
        // the entity's default values rather than null.
        UIChatlistInfo chatlistInfo = new UIChatlistInfo();
        if (session == null) {
            return chatlistInfo;
        }

        // Every field below except sessionType is read from the session's last message.
        chatlistInfo.category = session.getMessage().getCategory();
        chatlistInfo.msgType = session.getMessage().getMsgType();
        chatlistInfo.msgStatus = session.getMessage().getMsgStatus();
        chatlistInfo.sessionType = session.getSessionType();
        // lastMessage must be set before buildSummary runs, because buildSummary summarises
        // chatlistInfo.lastMessage; moved below that call it would summarise null.
        chatlistInfo.lastMessage = session.getMessage();
        chatlistInfo.fromName = session.getMessage().getFromName();
        chatlistInfo.msgUuid = session.getMessage().getMsgUuid();
        chatlistInfo.chatId = session.getMessage().getChatId();
        chatlistInfo.fromUid = session.getMessage().getFromUid();
        chatlistInfo.serverTime = session.getMessage().getSts();
        chatlistInfo.groupName = session.getMessage().getGroupName();
        chatlistInfo.peerAppId = session.getMessage().getPeerAppId();
        chatlistInfo.peerUid = session.getMessage().getPeerUid();
        chatlistInfo.extension = session.getMessage().getExtension();
        // buildSummary already stores the summary on chatlistInfo, so this assignment writes the
        // same value a second time.
        chatlistInfo.messageSummary = buildSummary(chatlistInfo);
        chatlistInfo.channel = session.getMessage().getChannel();
        chatlistInfo.sid = session.getMessage().getSID();
        chatlistInfo.fromPubId = session.getMessage().getFromPubId();
        chatlistInfo.fromPubName = session.getMessage().getFromPubName();
        chatlistInfo.msgSource = session.getMessage().getMsgSource();

        return chatlistInfo;
    }

    /**
     * 将Session列表转换成界面层会话列表Item对象列表
     *
     * @param sessions
     * @return 会话列表Item对象列表
     */
    public static List<UIChatlistInfo> toChatlistInfos(List<Session> sessions) {
        // A null list gives an empty list, never null. A null element becomes a default-valued
        // item, so the output always has the same size as the input.
        List<UIChatlistInfo> chatlistInfos = new ArrayList<>();
        if (sessions == null) {
            return chatlistInfos;
        }

        for (Session session : sessions) {
            chatlistInfos.add(toChatlistInfo(session));
        }

        return chatlistInfos;
    }

    /**
     * 获取Session消息摘要
     *
     * @param session
     * @return 消息摘要
     */
    public static String getMessageSummary(Session session) {
        // Returns null when there is no message to summarise; otherwise it uses the same summary
        // call as buildSummary, read straight from the session.
        if (session == null || session.getMessage() == null) {
            return null;
        }
        return IMUIMsgUtils.getSummary(session.getMessage(), LifecycleService.getInstance().getContext());
    }

    /**
     * 将VCardInfo转换成界面层信息对象
     *
     * @param vCardInfo
     * @return 界面层信息对象
     */
    @Deprecated
    public static UIInfo toUIInfo(VCardInfo vCardInfo) {
        // Unlike toChatlistInfo, a null input returns null here; the fields are copied one at a
        // time into a new UIInfo.
        if (vCardInfo == null) {
            return null;
        }
        UIInfo uiInfo = new UIInfo();
        uiInfo.avatarUrl = vCardInfo.avatarUrl;
        uiInfo.name = vCardInfo.name;
        uiInfo.infoId = vCardInfo.infoId;
        uiInfo.type = vCardInfo.type;
        uiInfo.status = vCardInfo.status;
        uiInfo.extension = vCardInfo.extension;
        uiInfo.updateTime = vCardInfo.updateTime;
        return uiInfo;
    }

    /**
     * 获取SessionId对应会话类型
     *
     * @param sessionId
     * @return 对应会话类型
     */
    public static int getSessionType(@NonNull SessionId sessionId) {
        // Maps the session category to a vCard type, then reports type 3 as 1 unless the chat type
        // is 4. For example, a category that maps to 3 with chat type 2 returns 1, and with chat
        // type 4 it returns 3.
        short sessionType = VCardController.toVCardType(sessionId.getCategory());
        if (sessionType == 3 && sessionId.getChatType() != 4) {
            return 1;
        }
        return sessionType;
    }

    /**
     * 构造UIMessageSummary
     *
     * @param chatlistInfo
     * @return UIMessageSummary
     */
    public static String buildSummary(UIChatlistInfo chatlistInfo) {
        if (chatlistInfo == null) {
            return null;
        }
        // Both stores the summary on the passed object and returns it, so callers can read either
        // one.
        chatlistInfo.messageSummary = IMUIMsgUtils.getSummary(chatlistInfo.lastMessage, LifecycleService.getInstance().getContext());
        return chatlistInfo.messageSummary;
    }

    /**
     * 消息类型id转换
     *
     * @param message 消息
     * @return 消息类型
     */
    public static short getMessageCategory(@NonNull IMMessage message) {
        // Narrows the int vCard type to a short.
        return (short) VCardController.getVCardType(message);
    }

    /**
     * 将推送中的会话类型转换成会话分类
     *
     * @param chatType 推送中的会话类型
     * @return 会话分类
     */
    public static int toCategory(String chatType) {
        // Delegates the push chat-type string mapping to MessageUtils.
        return MessageUtils.pushChatTypeToCategory(chatType);
    }
}
