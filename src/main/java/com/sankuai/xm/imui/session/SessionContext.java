package com.sankuai.xm.imui.session;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.imui.session.view.MsgViewAdapterDecorator;
import com.sankuai.xm.imui.session.view.adapter.ICommonTextAdapter;

/**
 * The state of one open chat page: which chat it shows and the parameters it was opened with.
 */
public class SessionContext {
    private final SessionId sessionId;
    private final SessionParams sessionParams;
    private MsgViewAdapterDecorator adapterDecorator;

    public SessionContext(SessionId sessionId, SessionParams sessionParams) {
        this.sessionId = sessionId;
        this.sessionParams = sessionParams == null ? new SessionParams() : sessionParams;
    }

    /**
     * The chat of the page that the context belongs to; null outside a chat page.
     */
    public static SessionContext from(Context context) {
        while (context != null) {
            if (context instanceof SessionActivity) {
                return ((SessionActivity) context).getSessionContext();
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }

    /**
     * The chat fragment an activity shows; null when the activity is no chat page.
     */
    public static SessionFragment getSessionFragment(Activity activity) {
        if (!(activity instanceof SessionActivity)) {
            return null;
        }
        Fragment fragment = ((SessionActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.xm_sdk_session_fragment_container);
        return fragment instanceof SessionFragment ? (SessionFragment) fragment : null;
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    public SessionParams getSessionParams() {
        return sessionParams;
    }

    /** The adapters that the chat page's message rows use. */
    public void setAdapterDecorator(MsgViewAdapterDecorator adapterDecorator) {
        this.adapterDecorator = adapterDecorator;
    }

    /**
     * The chat's common adapter, as the adapter type the view asks for, for a view on a chat page;
     * null elsewhere.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getAdapter(View view) {
        SessionContext sessionContext = from(view.getContext());
        if (sessionContext == null || sessionContext.adapterDecorator == null) {
            return null;
        }
        return (T) sessionContext.adapterDecorator.getCommonAdapter();
    }

    /**
     * How the chat draws the links of a view's message text: the chat's common adapter where it
     * says so; null elsewhere.
     */
    public static ICommonTextAdapter getCommonTextAdapter(View view) {
        Object adapter = getAdapter(view);
        return adapter instanceof ICommonTextAdapter ? (ICommonTextAdapter) adapter : null;
    }
}
