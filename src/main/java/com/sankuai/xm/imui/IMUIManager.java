package com.sankuai.xm.imui;

import android.content.Context;

import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.common.util.UiUtils;
import com.sankuai.xm.imui.session.SessionFragment;
import com.sankuai.xm.ui.service.internal.UIServiceRegistry;

/**
 * The UI kit's access to the IM client: the signed-in uid, and sending into the chat that is open.
 */
public class IMUIManager {
    public static final int ERR_NO_SESSION = 10100;

    private static final IMUIManager INSTANCE = new IMUIManager();

    private Context context;
    private SessionFragmentProvider sessionFragmentProvider;

    /**
     * Gives the chat page of a session the app's own chat, in place of the kit's.
     */
    public interface SessionFragmentProvider {
        SessionFragment create(SessionId sessionId, CharSequence title);
    }

    /**
     * Sent messages show their receipt (a read/unread text) while the account's one-to-one chats
     * have receipts (the server's config).
     */
    public static boolean isReceiptEnabled() {
        return IMClient.getInstance().isSupportPersonOpposite((short) -1);
    }

    public static IMUIManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        UiUtils.appContext = context.getApplicationContext();
        // The kit's services (drafts, groups, @-messages) join the SDK's service manager.
        ServiceManager.registerServices(new UIServiceRegistry());
    }

    public boolean isInitialized() {
        return context != null && IMClient.getInstance().isInitialized();
    }

    public long getCurrentUid() {
        return IMClient.getInstance().getUid();
    }

    /**
     * Sends the message into the chat that is open; 0 when accepted, else an error code.
     */
    public int sendMessage(IMMessage message, boolean resend) {
        return sendMessage(SessionCenter.getInstance().getCurrentSessionId(), message, resend);
    }

    /**
     * Sends the message into the given chat (one whose page is behind another, say); 0 when
     * accepted, else an error code.
     */
    public int sendMessage(SessionId sessionId, IMMessage message, boolean resend) {
        if (sessionId == null) {
            return ERR_NO_SESSION;
        }
        message.setChatId(sessionId.getChatId());
        message.setPeerUid(sessionId.getPeerUid());
        message.setCategory(sessionId.getCategory());
        message.setChannel(sessionId.getChannel());
        message.setPeerAppId(sessionId.getPeerAppId());
        // media messages go out through the kit's media send callback (a video gets its cover first)
        return IMClient.getInstance().sendMessage(message, resend,
                message instanceof MediaMessage ? new IMUISendMediaMessageCallBack() : null);
    }

    public void setSessionFragmentProvider(SessionFragmentProvider sessionFragmentProvider) {
        this.sessionFragmentProvider = sessionFragmentProvider;
    }

    /**
     * The chat that the page of this session shows: the app's, where it gave one, else the kit's.
     */
    public SessionFragment createSessionFragment(SessionId sessionId, CharSequence title) {
        SessionFragmentProvider provider = sessionFragmentProvider;
        return provider == null ? new SessionFragment() : provider.create(sessionId, title);
    }
}
