/*
 * Declares the contract for special tags attached to sessions. Callers can look tags up by channel
 * or by session, or filter sessions by tag values. Listeners are registered per channel and
 * receive added or removed tags keyed by Session. Registered parsers turn individual messages into
 * tags keyed by SessionId.
 */
package com.sankuai.xm.imextra.service.chatpresent;

import androidx.annotation.NonNull;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface SessionPresentService {
    /**
     * 按标签类型查询标签
     */
    Map<SessionId, List<SessionMsgSpecialTag<SessionId>>> queryTagsByTypes(long userId, List<Short> channels);

    /**
     * 按会话查询标签
     */
    Map<SessionId, List<SessionMsgSpecialTag<SessionId>>> queryTagsBySessions(long userId, List<SessionId> sessionIdList);

    /**
     * Single-session variant returning a flat list; the argument is declared non-null.
     */
    List<SessionMsgSpecialTag<SessionId>> getSessionSpecialTags(@NonNull SessionId sessionId);

    /**
     * 基于标签筛选会话
     *
     * @param uid  用户ID
     * @param type 标签类型
     * @param tags 所要筛选的标签
     * @return 满足条件的会话列表
     */
    List<Session> querySessionsByTags(final long uid, final short type, final Set<String> tags);

    /**
     * 标签变化监听器
     */
    public interface Listener {

        /**
         * 标签添加后回调
         *
         * @param tags 标签列表
         */
        void onTagsAdded(Map<Session, List<SessionMsgSpecialTag<Session>>> tags);

        /**
         * 标签移除后回调
         *
         * @param tags 标签列表
         */
        void onTagsRemoved(Map<Session, List<SessionMsgSpecialTag<Session>>> tags);
    }

    /**
     * 设置监听器
     */
    void registerListener(final short channel, Listener listener);

    /**
     * 取消监听
     */
    void unregisterListener(final short channel, Listener listener);

    /**
     * Produces one tag from one message.
     */
    interface Parser {
        /**
         * 解析Tag
         *
         * @param message 会话消息
         * @return 标签
         */
        SessionMsgSpecialTag<SessionId> parseTag(IMMessage message);
    }

    /**
     * 设置parser
     */
    void registerParser(Parser parser);

    /**
     * 取消parser
     */
    void unregisterParser(Parser parser);
}
