package com.sankuai.xm.imui.session;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.SessionCenter;
import com.sankuai.xm.imui.base.BaseFragment;
import com.sankuai.xm.imui.common.adapter.IBannerAdapter;
import com.sankuai.xm.imui.common.panel.adapter.DefaultSendPanelAdapter;
import com.sankuai.xm.imui.common.panel.adapter.ISendPanelAdapter;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.common.view.titlebar.DefaultTitleBarAdapter;
import com.sankuai.xm.imui.common.view.titlebar.TitleBarAdapter;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.imui.session.view.adapter.IGeneralMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.MsgViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The chat of the page that holds it: a title bar, an optional banner, the session's stored
 * messages, newest last, and the send panel whose text box sends into it. It follows the
 * session's changes while its view is shown. A page's own chat overrides the hooks that give the
 * title bar (b1), the banner (I2), the message rendering (B1) and the send panel (m6), and those
 * that see the messages shown (J, f1) and sent (t7).
 */
public class SessionFragment extends BaseFragment implements IMClient.OnSessionChangeListener {
    private static final int PAGE_SIZE = 50;

    private SessionId sessionId;
    private final List<UIMessage> messages = new ArrayList<>();
    private final Set<IExtraAdapter> initializedAdapters = new LinkedHashSet<>();
    private MessageListAdapter adapter;
    private ListView messageList;
    private EditText input;
    private IBannerAdapter bannerAdapter;
    private IMsgViewAdapter msgViewAdapter;
    private ICommonAdapter commonAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View view = inflater.inflate(R.layout.xm_sdk_fragment_session, container, false);
        ViewGroup titleBar = view.findViewById(R.id.xm_sdk_session_title_bar);
        b1().createView(context, titleBar);

        bannerAdapter = I2();
        if (bannerAdapter != null) {
            ViewGroup bannerParent = view.findViewById(bannerAdapter.isOverlay()
                    ? R.id.xm_sdk_session_banner_overlay : R.id.xm_sdk_session_banner);
            bannerParent.addView(bannerAdapter.onCreateView(inflater, bannerParent));
        }

        msgViewAdapter = B1();
        commonAdapter = msgViewAdapter.getCommonAdapter();
        commonAdapter.init(context);
        messageList = view.findViewById(R.id.xm_sdk_session_msg_list);
        adapter = new MessageListAdapter();
        messageList.setAdapter(adapter);
        messageList.setOnItemClickListener((parent, row, position, id) -> commonAdapter.onClick(row, messages.get(position)));
        messageList.setOnItemLongClickListener((parent, row, position, id) -> commonAdapter.onLongClick(row, messages.get(position)));

        ViewGroup panelParent = view.findViewById(R.id.xm_sdk_session_send_panel);
        View panel = m6().createView(context, panelParent);
        panelParent.addView(panel);
        input = panel.findViewById(R.id.xm_sdk_send_panel_input);
        panel.findViewById(R.id.xm_sdk_send_panel_send).setOnClickListener(v -> sendText());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SessionContext sessionContext = getSessionContext();
        sessionId = sessionContext == null ? null : sessionContext.getSessionId();
        if (sessionId == null) {
            return;
        }
        IMClient.getInstance().registerSessionChangeListener(this);
        List<UIMessage> loaded = loadMessages();
        f1(0, null, loaded, 0, loaded.size() >= PAGE_SIZE);
    }

    @Override
    public void onDestroyView() {
        IMClient.getInstance().unregisterSessionChangeListener(this);
        if (bannerAdapter != null) {
            bannerAdapter.onDestroy();
        }
        commonAdapter.release();
        for (IExtraAdapter extraAdapter : initializedAdapters) {
            extraAdapter.release();
        }
        initializedAdapters.clear();
        super.onDestroyView();
    }

    public SessionContext getSessionContext() {
        return SessionContext.from(getActivity());
    }

    /**
     * The page's title bar; by default the page's title.
     */
    public TitleBarAdapter b1() {
        DefaultTitleBarAdapter titleBarAdapter = new DefaultTitleBarAdapter();
        titleBarAdapter.setTitleText(getActivity() == null ? null : getActivity().getTitle());
        return titleBarAdapter;
    }

    /**
     * The banner above the messages; none by default.
     */
    public IBannerAdapter I2() {
        return null;
    }

    /**
     * How the messages are rendered: by default each as its summary.
     */
    public IMsgViewAdapter B1() {
        return new MsgViewAdapter();
    }

    /**
     * The send panel below the messages.
     */
    public ISendPanelAdapter m6() {
        return new DefaultSendPanelAdapter();
    }

    /**
     * Shows these messages in place of those shown, as the session changes.
     */
    public void J(List<UIMessage> list) {
        show(list);
    }

    /**
     * The answer to a load of the session's messages: on success (error 0) they are shown;
     * first is the position of the first of them, hasMore whether older ones remain.
     */
    public void f1(int error, String msg, List<UIMessage> messages, int first, boolean hasMore) {
        if (error == 0) {
            show(messages);
        }
    }

    /**
     * Sends the message into the chat; true when the IM client took it.
     */
    public boolean t7(UIMessage msg) {
        return IMUIManager.getInstance().sendMessage(msg.getMessage(), false) == 0;
    }

    private void sendText() {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        if (t7(new UIMessage<>(new TextMessage(text)))) {
            input.setText("");
        }
    }

    private List<UIMessage> loadMessages() {
        List<UIMessage> loaded = new ArrayList<>();
        for (IMMessage message : IMClient.getInstance().getMessagesSync(sessionId, PAGE_SIZE)) {
            loaded.add(new UIMessage<>(message));
        }
        return loaded;
    }

    private void show(List<UIMessage> list) {
        messages.clear();
        messages.addAll(list);
        adapter.notifyDataSetChanged();
        messageList.setSelection(Math.max(0, messages.size() - 1));
    }

    @Override
    public void onSessionChanged(List<Session> sessions) {
        for (Session session : sessions) {
            if (sessionId.equals(session.getSessionId())) {
                J(loadMessages());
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
        onSessionChanged(sessions);
    }

    /**
     * The rows: a message whose type has a general-message adapter is that adapter's view; any
     * other shows who wrote it and its summary.
     */
    private class MessageListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public UIMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            UIMessage uiMessage = messages.get(position);
            IMMessage message = uiMessage.getMessage();
            IExtraAdapter extraAdapter = msgViewAdapter.getExtraAdapter(message.getMsgType());
            if (extraAdapter instanceof IGeneralMsgAdapter && message instanceof GeneralMessage) {
                if (initializedAdapters.add(extraAdapter)) {
                    extraAdapter.init(context);
                }
                IGeneralMsgAdapter generalAdapter = (IGeneralMsgAdapter) extraAdapter;
                View row = generalAdapter.createView(context, uiMessage, parent);
                generalAdapter.bindView(row, uiMessage);
                return row;
            }
            TextView row = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            String who = message.getDirection() == IMClient.DIRECTION_SEND ? "我" : message.getFromName();
            row.setText((TextUtils.isEmpty(who) ? String.valueOf(message.getFromUid()) : who)
                    + ": " + IMUIMsgUtils.getSummary(message, context));
            return row;
        }
    }
}
