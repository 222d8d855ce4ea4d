/*
 * Keeps a window of the session's latest stored messages, read synchronously from the IM client.
 * init loads the first page, each history request widens the window and reloads it whole, and each
 * change reported for this session reloads it again at the current width. init registers for
 * session changes and destroy unregisters, so the two must be paired. Sends go straight to the UI
 * manager and are reported through the callback.
 */
package com.sankuai.xm.imui.session.presenter;

import android.text.TextUtils;

import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.SessionCenter;
import com.sankuai.xm.imui.session.SessionContract;
import com.sankuai.xm.imui.session.entity.HistoryMsgQueryParam;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat's messages: the session's stored messages, newest last, shown by its view and kept up
 * to date while the chat is open; what the view sends goes into the session.
 */
public class SessionPresenter implements SessionContract.Presenter, IMClient.OnSessionChangeListener {
    public static final int PAGE_SIZE = 50;

    private final SessionContract.View view;
    private final SessionId sessionId;
    private final List<UIMessage> messages = new ArrayList<>();
    /**
     * How many of the latest messages a load asks for; it starts at one page and only grows.
     */
    private int pageSize = PAGE_SIZE;

    public SessionPresenter(SessionContract.View view, SessionId sessionId) {
        this.view = view;
        this.sessionId = sessionId;
    }

    @Override
    public void init() {
        IMClient.getInstance().registerSessionChangeListener(this);
        List<UIMessage> loaded = load();
        // More history is offered when the load filled the whole window: 50 asked and 50 returned
        // gives true, 30 returned gives false.
        view.showLoadedMessages(HistoryMsgQueryParam.QUERY_TYPE_LATEST, null, loaded, 0, loaded.size() >= pageSize);
    }

    @Override
    public void destroy() {
        IMClient.getInstance().unregisterSessionChangeListener(this);
    }

    /**
     * Loads count more of the older messages.
     */
    @Override
    public void loadHistory(int queryType, HistoryMsgQueryParam queryParam, int count) {
        // The window grows instead of paging, so the reload returns the older messages together
        // with those already shown; 50 plus a count of 50 asks for 100.
        pageSize += count;
        List<UIMessage> loaded = load();
        // Uuid of the first entry in messages, or null when that list is empty.
        String firstShown = messages.isEmpty() ? null : messages.get(0).getUuid();
        view.showLoadedMessages(queryType, firstShown, loaded, 0, loaded.size() >= pageSize);
    }

    /**
     * Sends the message into the session; the callback hears 0 when the client took it, else why
     * not.
     */
    @Override
    public void sendMessage(IMMessage message, Callback<Integer> callback) {
        int result = IMUIManager.getInstance().sendMessage(sessionId, message, false);
        // Without a callback the result is dropped.
        if (callback == null) {
            return;
        }
        if (result == 0) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(result, "send failed");
        }
    }

    @Override
    public UIMessage createUIMessage(IMMessage msg) {
        return new UIMessage<>(msg);
    }

    @Override
    public int getPositionByUuid(String msgUuid) {
        // Linear search; -1 when no entry has the uuid.
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).getUuid(), msgUuid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public UIMessage getMessage(int position) {
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public List<UIMessage> getMessages() {
        // The list itself, not a copy.
        return messages;
    }

    @Override
    public SessionContract.View getView() {
        return view;
    }

    @Override
    public void onSessionChanged(List<Session> sessions) {
        // Only the first session with this id is handled.
        for (Session session : sessions) {
            if (sessionId.equals(session.getSessionId())) {
                view.setMessages(load());
                // Read while in front; reading reports the session again, now with nothing unread.
                if (session.getUnRead() > 0 && sessionId.equals(SessionCenter.getInstance().getCurrentSessionId())) {
                    IMClient.getInstance().readSessions(Collections.singletonList(sessionId), null);
                }
                return;
            }
        }
    }

    @Override
    public void onSessionDeleted(List<Session> sessions) {
        // A deletion of this session is handled like a change: the messages are read again.
        onSessionChanged(sessions);
    }

    private List<UIMessage> load() {
        List<UIMessage> loaded = new ArrayList<>();
        for (IMMessage message : IMClient.getInstance().getMessagesSync(sessionId, pageSize)) {
            loaded.add(createUIMessage(message));
        }
        return loaded;
    }
}
