package com.sankuai.xm.im.message.opposite;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.opposite.util.SessionSendCacheImpl;
import com.sankuai.xm.im.session.SessionId;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read receipts of one-to-one chats. The server's config ("imOpposite": isopen, ttl in days) turns
 * them on; then each message received in such a chat asks for a receipt, and once it is read (on
 * arrival in the chat on screen, or when its chat is read) its id goes to the sender, a chat's ids
 * together after a short delay.
 */
public class OppositeController extends AbstractOppositeController {
    /** How long the read ids of a chat wait to go out together, ms. */
    private static final long SEND_DELAY_MILLIS = 500;

    private volatile boolean open;
    private volatile int ttlDays = OppositeConst.DEFAULT_TTL_DAYS;

    private final SessionSendCacheImpl<Long> sendCache = new SessionSendCacheImpl<Long>(SEND_DELAY_MILLIS) {
        @Override
        protected void onFlush(Map<SessionId, List<Long>> todos) {
            for (Map.Entry<SessionId, List<Long>> entry : todos.entrySet()) {
                IMClient.getInstance().sendOppositeRead(entry.getKey(), entry.getValue());
            }
        }
    };

    /** The receipt config changed, or these sent messages are now unread or read by the peer. */
    public interface OnOppositeChangeListener {
        void onOppositeConfigChanged();

        void onOppositeChanged(List<Long> unreadMsgIds, List<Long> readMsgIds);
    }

    public OppositeController() {
        super(1);
    }

    /** Starts taking the received messages. */
    public void start() {
        register();
    }

    @Override
    public void onServerConfigChanged(String key, String value) {
        try {
            JSONObject config = new JSONObject(value);
            open = config.optInt(OppositeConst.IS_OPEN_KEY) == 1;
            ttlDays = config.optInt(OppositeConst.TTL_KEY, OppositeConst.DEFAULT_TTL_DAYS);
        } catch (JSONException e) {
            open = false;
        }
        IMClient.getInstance().notifyOppositeConfigChanged();
    }

    public boolean isOpen() {
        return open;
    }

    /** One-to-one chats: neither group (2) nor public-account (3) chats. */
    public static boolean isPersonCategory(int category) {
        return category != 2 && category != 3;
    }

    /** A received message of a receipt chat, newer than the receipt lifetime. */
    public boolean needsReceipt(IMMessage message) {
        return message.isReceipt() && message.getDirection() == IMClient.DIRECTION_RECEIVE
                && message.getSts() >= System.currentTimeMillis() - ttlDays * 24 * 3600 * 1000L;
    }

    @Override
    protected void onMessagesReceived(List<IMMessage> messages, boolean hasMore) {
        Map<SessionId, List<Long>> read = new HashMap<>();
        for (IMMessage message : messages) {
            if (needsReceipt(message) && message.getMsgStatus() == IMClient.STATUS_READ) {
                SessionId sessionId = SessionId.fromMessage(message);
                if (!read.containsKey(sessionId)) {
                    read.put(sessionId, new ArrayList<Long>());
                }
                read.get(sessionId).add(message.getMsgId());
            }
        }
        for (Map.Entry<SessionId, List<Long>> entry : read.entrySet()) {
            send(entry.getKey(), entry.getValue());
        }
    }

    /** The ids of the chat's messages just read, but those already waiting to go out. */
    public void send(SessionId sessionId, List<Long> msgIds) {
        if (!open) {
            return;
        }
        List<Long> todo = sendCache.filterUncached(sessionId, msgIds);
        if (todo != null && !todo.isEmpty()) {
            sendCache.cacheSend(sessionId, todo);
        }
    }
}
