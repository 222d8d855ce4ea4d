/*
 * Serializable row data for the chat list, filled by UIMessageHandler.toChatlistInfo from a
 * session's last message. The public fields carry defaults (zeros and empty strings), so an
 * unfilled instance, such as the one returned for a null session, has no null strings except
 * messageSummary.
 */
package com.sankuai.xm.ui.entity;

import com.sankuai.xm.im.message.bean.IMMessage;

import java.io.Serializable;

/**
 * 界面层数据对象
 */

public class UIChatlistInfo implements Serializable {

    /**
     * 会话类型
     */
    public int sessionType;

    /**
     * 聊天对象的uid
     */
    public long peerUid;

    /**
     * 会话消息摘要
     */
    public String messageSummary;

    /**
     * 会话分类
     */
    public int category = 0;

    /**
     * 会话的唯一ID标识
     */
    public long chatId = 0L;

    /**
     * @Beta 是否将此会话屏蔽
     */
    @Deprecated
    public boolean hidden;

    /**
     * @Beta 获取当前会话的屏蔽状态
     */
    @Deprecated
    public boolean enabled = true;

    /**
     * 消息体对象
     */
    public IMMessage lastMessage = null;

    /**
     * 消息的服务器接收时间
     */
    public long serverTime = 0L;

    /**
     * 消息的唯一标识
     */
    public String msgUuid = "";

    /**
     * 发送者uid
     */
    public long fromUid = 0L;

    /**
     * 消息类型
     */
    public int msgType = 0;

    /**
     * 消息状态
     */
    public int msgStatus = 0;

    /**
     * 发送者名称
     */
    public String fromName = "";

    /**
     * 预留字段
     */
    public String extension = "";

    /**
     * Copied from the last message's peer app id.
     */
    public short peerAppId = 0;

    /**
     * 消息的groupName
     */
    public String groupName = "";

    /**
     * Copied from the last message's SID.
     */
    public String sid = "";

    /**
     * These four fields are also copied from the last message; each keeps its Java default when
     * nothing is filled.
     */
    public short channel;
    public long fromPubId;
    public String fromPubName = "";
    public byte msgSource;
}
