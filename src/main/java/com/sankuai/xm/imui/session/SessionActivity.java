package com.sankuai.xm.imui.session;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.SessionCenter;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.ui.IMKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat page of one session: its stored messages, newest last, and a text box that sends into
 * it. While the page is in front, the session is the current one and its messages count as read.
 */
public class SessionActivity extends Activity implements IMClient.OnSessionChangeListener {
    public static final String EXTRA_SESSION_PARAMS = "SessionParams";
    private static final int PAGE_SIZE = 50;

    protected SessionParams sessionParams;
    private SessionContext sessionContext;
    private SessionId sessionId;
    private ArrayAdapter<String> adapter;
    private ListView messageList;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getIntent().getParcelableExtra(IMKit.EXTRA_SESSION_ID);
        sessionParams = getIntent().getParcelableExtra(EXTRA_SESSION_PARAMS);
        if (sessionId == null || !sessionId.isValid()) {
            finish();
            return;
        }
        sessionContext = new SessionContext(sessionId, sessionParams);
        String title = getIntent().getStringExtra(IMKit.EXTRA_TITLE);
        setTitle(TextUtils.isEmpty(title) ? String.valueOf(sessionId.getChatId()) : title);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        messageList = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        messageList.setAdapter(adapter);
        root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout inputBar = new LinearLayout(this);
        input = new EditText(this);
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(v -> sendText());
        inputBar.addView(send);
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        IMClient.getInstance().registerSessionChangeListener(this);
        refresh();
    }

    public SessionContext getSessionContext() {
        return sessionContext;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sessionId != null) {
            SessionCenter.getInstance().enterSession(sessionId);
            IMClient.getInstance().readSessions(Collections.singletonList(sessionId), null);
        }
    }

    @Override
    protected void onPause() {
        SessionCenter.getInstance().leaveSession(sessionId);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        IMClient.getInstance().unregisterSessionChangeListener(this);
        super.onDestroy();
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
                    + ": " + IMUIMsgUtils.getSummary(message, this));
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
