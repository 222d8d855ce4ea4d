package com.sankuai.saas.store.biz.daxiang.manager;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.store.biz.daxiang.Utils;
import com.sankuai.saas.store.biz.daxiang.ui.ChatFragment;
import com.sankuai.saas.store.biz.daxiang.ui.adapter.GeneralMsgAdapter;
import com.sankuai.saas.store.biz.daxiang.ui.adapter.IExtraAdapters;
import com.sankuai.saas.store.biz.daxiang.ui.adapter.UnSupportAdapter;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.session.view.MsgViewType;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.chatbridge.UIMessageHandler;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIInfo;

import java.util.List;

import rx.Emitter;
import rx.Observable;

/**
 * The store's session list as the IM client keeps it: the chat list, unread counts, changes, the
 * peer's profile, and opening a chat.
 */
public class SessionManager {

    /**
     * The UI kit's chat pages show the store's own chat from now on.
     */
    public SessionManager() {
        IMUIManager.getInstance().setSessionFragmentProvider(SessionManager::createChatFragment);
    }

    /**
     * The store's chat of a session: its title, the signed-in store (whose id and name each sent
     * message carries), the session's channel, the store's cards for its own (general) messages, and
     * the store's tip for a message that the chat can't show.
     */
    static ChatFragment createChatFragment(SessionId sessionId, CharSequence title) {
        ChatFragment.Params params = new ChatFragment.Params();
        params.title = title == null ? null : title.toString();
        params.sessionKey = ConnectionManager.getInstance().getPoiId();
        params.extraInfo = ConnectionManager.getInstance().getPoiName();
        params.sessionType = sessionId.getChannel();
        params.extraAdapters = new IExtraAdapters();
        params.extraAdapters.putAdapter(MsgViewType.GENERAL, new GeneralMsgAdapter());
        params.extraAdapters.putAdapter(MsgViewType.UNKNOWN, new UnSupportAdapter());
        ChatFragment fragment = new ChatFragment();
        fragment.applyParams(params);
        return fragment;
    }

    /**
     * The current chat list of every channel, with the store's own summaries for custom messages.
     */
    public Observable<List<UIChatlistInfo>> chatListObservable() {
        return Observable.fromCallable(() -> Utils.applyChatlistSummaries(
                UIMessageHandler.toChatlistInfos(IMClient.getInstance().getAllSessionSync((short) -1))));
    }

    /**
     * Unread received messages over all sessions.
     */
    public Observable<Integer> countUnread() {
        return Observable.fromCallable(() -> IMClient.getInstance().getUnreadCount((short) -1));
    }

    /**
     * How many sessions have unread messages.
     */
    public Observable<Integer> unreadTotalObservable() {
        return Observable.fromCallable(() -> {
            int count = 0;
            for (Session session : IMClient.getInstance().getAllSessionSync((short) -1)) {
                if (session.getUnRead() > 0) {
                    count++;
                }
            }
            return count;
        });
    }

    /**
     * Every later change of sessions, until unsubscribed.
     */
    public Observable<List<Session>> sessionChanges() {
        return Observable.create(emitter -> {
            IMClient.OnSessionChangeListener listener = new IMClient.OnSessionChangeListener() {
                @Override
                public void onSessionChanged(List<Session> sessions) {
                    emitter.onNext(sessions);
                }

                @Override
                public void onSessionDeleted(List<Session> sessions) {
                    emitter.onNext(sessions);
                }
            };
            IMClient.getInstance().registerSessionChangeListener(listener);
            emitter.setCancellation(() -> IMClient.getInstance().unregisterSessionChangeListener(listener));
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * The peer's profile; an error when it is not known.
     */
    public Observable<UIInfo> sessionInfoObservable(long uid, short appId, short channelId) {
        return Observable.create(emitter -> IMKit.getInstance().queryUIInfo(channelId, uid, 1,
                new IMClient.OperationCallback<UIInfo>() {
                    @Override
                    public void onResult(UIInfo info) {
                        if (info == null) {
                            emitter.onError(new IllegalStateException("no profile card for " + uid));
                            return;
                        }
                        emitter.onNext(info);
                        emitter.onCompleted();
                    }
                }), Emitter.BackpressureMode.LATEST);
    }

    /**
     * Opens the UI kit's chat page for this chat; false when the chat is not valid or the page
     * can't be opened.
     */
    public boolean openChat(long chatId, long peerUid, int category, short appId, short channel, String title, boolean hideBtn) {
        SessionId sessionId = SessionId.createWithoutSid(chatId, peerUid, category, appId, channel);
        if (!sessionId.isValid()) {
            return false;
        }
        return IMKit.getInstance().startSession(SaContext.getContext(), sessionId, title, hideBtn);
    }
}
