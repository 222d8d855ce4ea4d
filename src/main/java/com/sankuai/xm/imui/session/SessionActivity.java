/*
 * Reads the session id and parameters from the launching intent and builds the SessionContext that
 * SessionContext.from finds by walking a view's context up to this activity. It then adds the chat
 * fragment. onResume marks the session as entered and read each time the page comes to the front,
 * and onPause leaves it again.
 */
package com.sankuai.xm.imui.session;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.SessionCenter;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.ui.IMKit;

import java.util.Collections;

/**
 * The chat page of one session: it shows the session's {@link SessionFragment}. While the page is
 * in front, the session is the current one and its messages count as read.
 */
public class SessionActivity extends FragmentActivity {
    public static final String EXTRA_SESSION_PARAMS = "SessionParams";

    protected SessionParams sessionParams;
    private SessionContext sessionContext;
    private SessionId sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getIntent().getParcelableExtra(IMKit.EXTRA_SESSION_ID);
        sessionParams = getIntent().getParcelableExtra(EXTRA_SESSION_PARAMS);
        if (sessionId == null || !sessionId.isValid()) {
            finish();
            // A missing or invalid id closes the page before any context, layout or fragment
            // exists; finishing in onCreate skips onResume and onPause.
            return;
        }
        sessionContext = new SessionContext(sessionId, sessionParams);
        String title = getIntent().getStringExtra(IMKit.EXTRA_TITLE);
        // With no title extra the chat id is shown, so chat 42 gives "42"; the fragment is handed
        // this same title.
        setTitle(TextUtils.isEmpty(title) ? String.valueOf(sessionId.getChatId()) : title);
        setContentView(R.layout.xm_sdk_activity_session);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would put a second chat into the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.xm_sdk_session_fragment_container, IMUIManager.getInstance().createSessionFragment(sessionId, getTitle()))
                    .commit();
        }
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
}
