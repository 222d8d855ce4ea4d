package com.sankuai.xm.imui.session;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.SessionCenter;
import com.sankuai.xm.imui.base.BaseFragment;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat of the page that holds it: the session's stored messages, newest last, and a text box
 * that sends into it. It follows the session's changes while its view is shown.
 */
public class SessionFragment extends BaseFragment implements IMClient.OnSessionChangeListener {
    private static final int PAGE_SIZE = 50;

    private SessionId sessionId;
    private ArrayAdapter<String> adapter;
    private ListView messageList;
    private EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xm_sdk_fragment_session, container, false);
        messageList = view.findViewById(R.id.xm_sdk_session_msg_list);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        messageList.setAdapter(adapter);
        input = view.findViewById(R.id.xm_sdk_send_panel_input);
        view.findViewById(R.id.xm_sdk_send_panel_send).setOnClickListener(v -> sendText());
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
        refresh();
    }

    @Override
    public void onDestroyView() {
        IMClient.getInstance().unregisterSessionChangeListener(this);
        super.onDestroyView();
    }

    public SessionContext getSessionContext() {
        return SessionContext.from(getActivity());
    }

    private void sendText() {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        if (IMUIManager.getInstance().sendMessage(new TextMessage(text), false) == 0) {
            input.setText("");
        }
    }

    /**
     * Each line: who wrote it, then the message's summary.
     */
    private void refresh() {
        List<String> lines = new ArrayList<>();
        for (IMMessage message : IMClient.getInstance().getMessagesSync(sessionId, PAGE_SIZE)) {
            String who = message.getDirection() == IMClient.DIRECTION_SEND ? "我" : message.getFromName();
            lines.add((TextUtils.isEmpty(who) ? String.valueOf(message.getFromUid()) : who)
                    + ": " + IMUIMsgUtils.getSummary(message, getContext()));
        }
        adapter.clear();
        adapter.addAll(lines);
        messageList.setSelection(Math.max(0, lines.size() - 1));
    }

    @Override
    public void onSessionChanged(List<Session> sessions) {
        for (Session session : sessions) {
            if (sessionId.equals(session.getSessionId())) {
                refresh();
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
}
