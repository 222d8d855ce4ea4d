/*
 * Defines the contract between a chat session screen's presenter and its view. The presenter owns
 * the message list and handles history loading and sending. The view renders messages and exposes
 * its adapter decorator, send panel and context. SessionMsgListAdapter reads getMessages and
 * getView from the presenter, then calls getAdapterDecorator and getSendPanel on that view.
 */
package com.sankuai.xm.imui.session;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.sankuai.xm.base.db.DBConst;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.base.BasePresenter;
import com.sankuai.xm.imui.base.BaseView;
import com.sankuai.xm.imui.common.panel.SendPanel;
import com.sankuai.xm.imui.session.entity.HistoryMsgQueryParam;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.MsgViewAdapterDecorator;

import java.util.List;

public class SessionContract {
    public interface Presenter extends BasePresenter {
        int getPositionByUuid(String msgUuid);

        /**
         * SessionMsgListAdapter uses this to wrap a synthetic UNKnownMessage into a list entry
         * when a message must be shown as unknown.
         */
        UIMessage createUIMessage(IMMessage msg);

        void init();

        @Override
        void destroy();

        void loadHistory(int queryType, HistoryMsgQueryParam queryParam, int count);

        void sendMessage(IMMessage message, Callback<Integer> callback);

        UIMessage getMessage(int position);

        /**
         * SessionMsgListAdapter keeps the returned list, sizes itself from it, and replaces
         * entries in it by position.
         */
        List<UIMessage> getMessages();

        /**
         * SessionMsgListAdapter calls this once, in its constructor, to reach the paired view.
         */
        View getView();
    }

    public interface View extends BaseView<Presenter> {

        void setMessages(List<UIMessage> messages);

        void addMessages(List<UIMessage> uiMessages);

        /**
         * 插入消息到指定位置
         *
         * @param index 索引值
         * @param uiMsg 目标插入消息
         */
        @Deprecated
        void insertMessageAt(int index, UIMessage uiMsg);

        /**
         * 更新指定位置的消息
         *
         * @param uiMsg 目标消息
         * @param index 索引值
         */
        @Deprecated
        void updateMessageAt(UIMessage uiMsg, int index);

        boolean deleteMessage(UIMessage uiMsg);

        /**
         * The 0 to 100 range is only a lint annotation, so callers must clamp progress themselves.
         */
        void showProgress(String uuid, String url, int state, @IntRange(from = 0L, to = 100L) int progress);

        void onStateChanged(DBConst.State state);

        void scrollToBottom();

        void sendMessage(IMMessage imMessage, Callback<Integer> callback);

        SendPanel getSendPanel();

        void showLoadedMessages(int pullType, String loadMsgId, List<UIMessage> uiMessageList, int readCount, boolean hasMoreMessage);

        /**
         * Callers such as SessionMsgListAdapter call getExtraAdapter on the result without a null
         * check.
         */
        @NonNull
        MsgViewAdapterDecorator getAdapterDecorator();

        HistoryMsgQueryParam getHistoryQueryParam();

        Context getContext();
    }
}
