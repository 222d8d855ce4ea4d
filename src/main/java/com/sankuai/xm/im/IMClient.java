package com.sankuai.xm.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sankuai.xm.IMCore;
import com.sankuai.xm.base.proto.im.PIMSendMsg;
import com.sankuai.xm.base.proto.im.PIMSendMsgRes;
import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.network.NetCheckManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM client: signs the account in over the long connection ({@link IMCore}), sends and
 * receives messages, keeps them and the session list in a local database, and tells its
 * listeners (on the main thread) about connection, message and session changes.
 */
public class IMClient {
    /** 消息状态：发送中 */
    public static final int STATUS_SENDING = 3;
    /** 消息状态：发送失败 */
    public static final int STATUS_SEND_FAILED = 4;
    /** 消息状态：发送成功 */
    public static final int STATUS_SEND_SUCCESS = 5;
    /** 消息状态：收到未读 */
    public static final int STATUS_UNREAD = 7;
    /** 消息状态：收到已读 */
    public static final int STATUS_READ = 9;

    /** 消息方向 */
    public static final int DIRECTION_RECEIVE = 1;
    public static final int DIRECTION_SEND = 2;

    /** sendMessage results */
    public static final int SEND_OK = 0;
    public static final int ERR_NOT_INIT = 10001;
    public static final int ERR_NOT_CONNECTED = 10002;
    public static final int ERR_UNSUPPORTED_TYPE = 10003;
    public static final int ERR_INVALID_SESSION = 10004;

    private static final IMClient INSTANCE = new IMClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Short, List<ReceiveMessageListener>> receiveListeners = new ConcurrentHashMap<>();
    private final List<IConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private final List<OnSessionChangeListener> sessionListeners = new CopyOnWriteArrayList<>();
    private final Map<String, SendMessageCallback> sending = new ConcurrentHashMap<>();
    private Set<Short> channels = new HashSet<>();
    private boolean supportMultiDevices;
    private Context context;
    private short appId;
    private MessageDB db;

    public static IMClient getInstance() {
        return INSTANCE;
    }

    public abstract static class OperationCallback<T> implements Callback<T> {
        public abstract void onResult(T result);

        @Override
        public void onSuccess(T result) {
            onResult(result);
        }

        @Override
        public void onFailure(int code, String reason) {
            onResult(null);
        }
    }

    public interface ReceiveMessageListener {
        void onReceived(List<IMMessage> messages, boolean isOffline);
    }

    public interface IConnectListener {
        void onConnected(long uid, String xmToken, String alToken, String businessInfo);

        void onStatusChanged(ConnectStatus status);

        void onKickedOut(long code, int reason);

        void onLogoff(boolean isFromServer);

        void onAuthError(int resCode);
    }

    public interface OnSessionChangeListener {
        void onSessionChanged(List<Session> sessions);

        void onSessionDeleted(List<Session> sessions);
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(IMMessage message);

        public abstract void onFailure(IMMessage message, int code);

        public void onStatusChanged(IMMessage message, int status) {
        }

        public void onCreated(IMMessage message) {
        }
    }

    /**
     * Opens the local store; the other calls need it. A second call keeps the first settings.
     */
    public synchronized void init(Context context, short appId) {
        if (isInitialized()) {
            return;
        }
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.db = new MessageDB(this.context);
        IMCore.getInstance().setListener(new CoreListener());
        NetCheckManager.getInstance().addListener(networkInfo ->
                IMCore.getInstance().onNetworkChanged(NetMonitor.getNetType(networkInfo) != NetMonitor.NET_NONE));
        NetCheckManager.getInstance().init(this.context);
    }

    public boolean isInitialized() {
        return db != null;
    }

    public Context getContext() {
        return context;
    }

    public void setChannels(Set<Short> channels) {
        this.channels = channels == null ? new HashSet<>() : new HashSet<>(channels);
    }

    public Set<Short> getChannels() {
        return Collections.unmodifiableSet(channels);
    }

    public void setSupportMultiDevices(boolean supportMultiDevices) {
        this.supportMultiDevices = supportMultiDevices;
    }

    public void loginByPassport(String passport, String token) {
        loginByPassport(passport, token, null);
    }

    /**
     * Signs in from the device that the push token names, so the server can reach it by push;
     * without one the login names a new device id.
     */
    public void loginByPassport(String passport, String token, String pushToken) {
        if (!isInitialized()) {
            return;
        }
        String deviceId = TextUtils.isEmpty(pushToken) ? UUID.randomUUID().toString() : pushToken;
        IMCore.getInstance().connect(passport, token, appId, deviceId, supportMultiDevices);
    }

    public void logout() {
        IMCore.getInstance().logoff();
    }

    public void disconnect() {
        IMCore.getInstance().disconnect();
    }

    public long getUid() {
        return IMCore.getInstance().getUid();
    }

    public ConnectStatus getConnectStatus() {
        return IMCore.getInstance().getConnectStatus();
    }

    public void registerConnectListener(IConnectListener listener) {
        if (listener != null && !connectListeners.contains(listener)) {
            connectListeners.add(listener);
        }
    }

    public void unregisterConnectListener(IConnectListener listener) {
        connectListeners.remove(listener);
    }

    /**
     * Channel -1 hears every channel.
     */
    public void registerReceiveMessageListener(short channel, ReceiveMessageListener listener) {
        if (listener == null) {
            return;
        }
        List<ReceiveMessageListener> list = receiveListeners.get(channel);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            receiveListeners.put(channel, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregisterReceiveMessageListener(short channel, ReceiveMessageListener listener) {
        List<ReceiveMessageListener> list = receiveListeners.get(channel);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void registerSessionChangeListener(OnSessionChangeListener listener) {
        if (listener != null && !sessionListeners.contains(listener)) {
            sessionListeners.add(listener);
        }
    }

    public void unregisterSessionChangeListener(OnSessionChangeListener listener) {
        sessionListeners.remove(listener);
    }

    /**
     * Stores the message as sending and sends it to its chat; the callback hears the server's
     * answer. Text, general, image and file messages are sent (a media message
     * carries its file's url, not the file); the result is 0 or an error code.
     */
    public int sendMessage(IMMessage message, boolean resend, SendMessageCallback callback) {
        if (!isInitialized()) {
            return ERR_NOT_INIT;
        }
        byte[] content = encodeContent(message);
        if (content == null) {
            return ERR_UNSUPPORTED_TYPE;
        }
        if (message.getChatId() <= 0) {
            return ERR_INVALID_SESSION;
        }
        if (!resend || TextUtils.isEmpty(message.getMsgUuid())) {
            message.setMsgUuid(UUID.randomUUID().toString());
        }
        long uid = getUid();
        message.setFromUid(uid);
        message.setDirection(DIRECTION_SEND);
        message.setFromAppId(appId);
        if (message.getPeerUid() == 0) {
            message.setPeerUid(message.getChatId());
        }
        message.setCts(System.currentTimeMillis());
        message.setSts(message.getCts());
        message.setMsgStatus(STATUS_SENDING);
        db.saveMessage(uid, message);
        if (callback != null) {
            callback.onCreated(message);
        }
        notifySessionChanged(message);

        PIMSendMsg packet = new PIMSendMsg();
        packet.msgUuid = message.getMsgUuid();
        packet.fromUid = uid;
        packet.toUid = message.getChatId();
        packet.category = message.getCategory();
        packet.channel = message.getChannel();
        packet.fromAppId = appId;
        packet.toAppId = message.getPeerAppId();
        packet.msgType = message.getMsgType();
        packet.cts = message.getCts();
        packet.fromName = message.getFromName();
        packet.content = content;
        if (callback != null) {
            sending.put(message.getMsgUuid(), callback);
        }
        if (!IMCore.getInstance().sendPacket(packet)) {
            sending.remove(message.getMsgUuid());
            message.setMsgStatus(STATUS_SEND_FAILED);
            db.saveMessage(uid, message);
            return ERR_NOT_CONNECTED;
        }
        return SEND_OK;
    }

    /**
     * The sessions of the signed-in account, newest first; channel -1 for all channels.
     */
    public void getAllSessions(short channel, OperationCallback<List<Session>> callback) {
        callback.onResult(isInitialized() ? db.querySessions(getUid(), channel) : new ArrayList<>());
    }

    public List<Session> getAllSessionSync(short channel) {
        return isInitialized() ? db.querySessions(getUid(), channel) : new ArrayList<>();
    }

    public void getSession(SessionId sessionId, OperationCallback<Session> callback) {
        Session found = null;
        for (Session session : getAllSessionSync((short) -1)) {
            if (sessionId.equals(session.getSessionId())) {
                found = session;
                break;
            }
        }
        callback.onResult(found);
    }

    /**
     * The local messages of a chat, oldest first, at most limit of the newest.
     */
    public List<IMMessage> getMessagesSync(SessionId sessionId, int limit) {
        return isInitialized() ? db.queryMessages(getUid(), sessionId, limit) : new ArrayList<>();
    }

    /**
     * Marks the received messages of these chats read and tells the session listeners.
     */
    public void readSessions(List<SessionId> sessionIds, Callback<String> callback) {
        if (!isInitialized()) {
            if (callback != null) {
                callback.onFailure(ERR_NOT_INIT, "not init");
            }
            return;
        }
        List<Session> changed = new ArrayList<>();
        for (SessionId sessionId : sessionIds) {
            db.markRead(getUid(), sessionId);
            IMMessage last = db.queryLast(getUid(), sessionId);
            if (last != null) {
                changed.add(db.toSession(getUid(), last));
            }
        }
        dispatchSessions(changed);
        if (callback != null) {
            callback.onSuccess("");
        }
    }

    public int getUnreadCount(short channel) {
        int count = 0;
        for (Session session : getAllSessionSync(channel)) {
            count += session.getUnRead();
        }
        return count;
    }

    private static byte[] encodeContent(IMMessage message) {
        if (message instanceof TextMessage) {
            String text = ((TextMessage) message).getText();
            return (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        }
        if (message instanceof GeneralMessage) {
            byte[] content = ((GeneralMessage) message).getContent();
            return content == null ? new byte[0] : content;
        }
        try {
            // Media messages carry the file's description; the file itself stays at its url.
            if (message instanceof ImageMessage) {
                ImageMessage image = (ImageMessage) message;
                return new JSONObject().put("url", image.getImageUrl()).put("format", image.getImageFormat())
                        .toString().getBytes(StandardCharsets.UTF_8);
            }
            if (message instanceof FileMessage) {
                FileMessage file = (FileMessage) message;
                return new JSONObject().put("name", file.getFileName()).put("url", file.getFileUrl())
                        .put("id", file.getFileId()).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    private static IMMessage decodeContent(int msgType, byte[] content) {
        if (msgType == 1) {
            return new TextMessage(new String(content, StandardCharsets.UTF_8));
        }
        if (msgType == 17) {
            return new GeneralMessage().setContent(content);
        }
        if (msgType == 4 || msgType == 8) {
            JSONObject json;
            try {
                json = new JSONObject(new String(content, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                json = new JSONObject();
            }
            if (msgType == 4) {
                ImageMessage image = new ImageMessage();
                image.setImageUrl(json.optString("url"));
                image.setImageFormat(json.optString("format"));
                return image;
            }
            FileMessage file = new FileMessage();
            file.setFileName(json.optString("name"));
            file.setFileUrl(json.optString("url"));
            file.setFileId(json.optString("id"));
            return file;
        }
        IMMessage message = new IMMessage();
        message.setMsgType(msgType);
        return message;
    }

    private void onSendResult(PIMSendMsgRes res) {
        IMMessage message = db.queryMessage(getUid(), res.msgUuid);
        SendMessageCallback callback = sending.remove(res.msgUuid);
        if (message == null) {
            return;
        }
        if (res.resCode == 0) {
            message.setMsgId(res.msgId);
            message.setSts(res.sts);
            message.setMsgStatus(STATUS_SEND_SUCCESS);
        } else {
            message.setMsgStatus(STATUS_SEND_FAILED);
        }
        db.saveMessage(getUid(), message);
        notifySessionChanged(message);
        if (callback != null) {
            mainHandler.post(() -> {
                if (res.resCode == 0) {
                    callback.onSuccess(message);
                } else {
                    callback.onFailure(message, res.resCode);
                }
            });
        }
    }

    private void onMessageReceived(PIMSendMsg packet) {
        IMMessage message = decodeContent(packet.msgType, packet.content);
        message.setMsgUuid(packet.msgUuid);
        message.setMsgId(packet.msgId);
        message.setFromUid(packet.fromUid);
        message.setToUid(packet.toUid);
        message.setChatId(packet.fromUid);
        message.setPeerUid(packet.fromUid);
        message.setCategory(packet.category);
        message.setChannel(packet.channel);
        message.setFromAppId(packet.fromAppId);
        message.setPeerAppId(packet.fromAppId);
        message.setCts(packet.cts);
        message.setSts(packet.sts);
        message.setFromName(packet.fromName);
        message.setMsgStatus(STATUS_UNREAD);
        message.setDirection(DIRECTION_RECEIVE);
        long uid = getUid();
        // A message already stored (delivered twice) is not announced again.
        if (db.queryMessage(uid, message.getMsgUuid()) != null) {
            return;
        }
        db.saveMessage(uid, message);
        notifySessionChanged(message);
        final List<IMMessage> batch = Collections.singletonList(message);
        mainHandler.post(() -> {
            List<ReceiveMessageListener> all = new ArrayList<>();
            List<ReceiveMessageListener> forChannel = receiveListeners.get(message.getChannel());
            if (forChannel != null) {
                all.addAll(forChannel);
            }
            List<ReceiveMessageListener> forAll = receiveListeners.get((short) -1);
            if (forAll != null && message.getChannel() != -1) {
                all.addAll(forAll);
            }
            for (ReceiveMessageListener listener : all) {
                listener.onReceived(batch, false);
            }
        });
    }

    private void notifySessionChanged(IMMessage message) {
        dispatchSessions(Collections.singletonList(db.toSession(getUid(), message)));
    }

    private void dispatchSessions(final List<Session> sessions) {
        if (sessions.isEmpty()) {
            return;
        }
        mainHandler.post(() -> {
            for (OnSessionChangeListener listener : sessionListeners) {
                listener.onSessionChanged(sessions);
            }
        });
    }

    private class CoreListener implements IMCore.Listener {
        @Override
        public void onStatusChanged(final ConnectStatus status, final int resCode) {
            mainHandler.post(() -> {
                for (IConnectListener listener : connectListeners) {
                    listener.onStatusChanged(status);
                    if (status == ConnectStatus.AUTH_FAILURE) {
                        listener.onAuthError(resCode);
                    } else if (status == ConnectStatus.LOGOFF) {
                        listener.onLogoff(false);
                    }
                }
            });
        }

        @Override
        public void onConnected(final long uid, final String cookie, final String alToken) {
            mainHandler.post(() -> {
                for (IConnectListener listener : connectListeners) {
                    listener.onConnected(uid, cookie, alToken, "");
                }
            });
        }

        @Override
        public void onPacket(int uri, byte[] data) {
            if (uri == PIMSendMsgRes.URI) {
                PIMSendMsgRes res = new PIMSendMsgRes();
                res.unmarshall(data);
                onSendResult(res);
            } else if (uri == PIMSendMsg.URI) {
                PIMSendMsg packet = new PIMSendMsg();
                packet.unmarshall(data);
                onMessageReceived(packet);
            }
        }
    }

    /**
     * Messages of every account on this device; a session is the newest message of a chat, with
     * its count of unread received messages.
     */
    private static class MessageDB extends SQLiteOpenHelper {
        private static final String TABLE = "message";

        MessageDB(Context context) {
            super(context, "xm_im.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (msg_uuid TEXT NOT NULL, owner INTEGER NOT NULL,"
                    + " msg_id INTEGER, chat_id INTEGER, peer_uid INTEGER, from_uid INTEGER, to_uid INTEGER,"
                    + " category INTEGER, channel INTEGER, peer_app_id INTEGER, from_app_id INTEGER,"
                    + " msg_type INTEGER, msg_status INTEGER, cts INTEGER, sts INTEGER, from_name TEXT,"
                    + " session_key TEXT, content BLOB, PRIMARY KEY (owner, msg_uuid))");
            db.execSQL("CREATE INDEX message_session ON " + TABLE + " (owner, session_key, sts)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        static String sessionKey(IMMessage message) {
            return SessionId.fromMessage(message).toKeyString();
        }

        synchronized void saveMessage(long owner, IMMessage message) {
            ContentValues values = new ContentValues();
            values.put("msg_uuid", message.getMsgUuid());
            values.put("owner", owner);
            values.put("msg_id", message.getMsgId());
            values.put("chat_id", message.getChatId());
            values.put("peer_uid", message.getPeerUid());
            values.put("from_uid", message.getFromUid());
            values.put("to_uid", message.getToUid());
            values.put("category", message.getCategory());
            values.put("channel", message.getChannel());
            values.put("peer_app_id", message.getPeerAppId());
            values.put("from_app_id", message.getFromAppId());
            values.put("msg_type", message.getMsgType());
            values.put("msg_status", message.getMsgStatus());
            values.put("cts", message.getCts());
            values.put("sts", message.getSts());
            values.put("from_name", message.getFromName());
            values.put("session_key", sessionKey(message));
            values.put("content", encodeContent(message));
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        synchronized IMMessage queryMessage(long owner, String msgUuid) {
            List<IMMessage> list = query("owner = ? AND msg_uuid = ?",
                    new String[]{String.valueOf(owner), msgUuid}, null, "1");
            return list.isEmpty() ? null : list.get(0);
        }

        synchronized IMMessage queryLast(long owner, SessionId sessionId) {
            List<IMMessage> list = query("owner = ? AND session_key = ?",
                    new String[]{String.valueOf(owner), sessionId.toKeyString()}, "sts DESC", "1");
            return list.isEmpty() ? null : list.get(0);
        }

        synchronized List<IMMessage> queryMessages(long owner, SessionId sessionId, int limit) {
            List<IMMessage> list = query("owner = ? AND session_key = ?",
                    new String[]{String.valueOf(owner), sessionId.toKeyString()}, "sts DESC", String.valueOf(limit));
            Collections.reverse(list);
            return list;
        }

        synchronized void markRead(long owner, SessionId sessionId) {
            ContentValues values = new ContentValues();
            values.put("msg_status", STATUS_READ);
            getWritableDatabase().update(TABLE, values, "owner = ? AND session_key = ? AND msg_status = ?",
                    new String[]{String.valueOf(owner), sessionId.toKeyString(), String.valueOf(STATUS_UNREAD)});
        }

        synchronized int countUnread(long owner, String sessionKey) {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE
                            + " WHERE owner = ? AND session_key = ? AND msg_status = ?",
                    new String[]{String.valueOf(owner), sessionKey, String.valueOf(STATUS_UNREAD)});
            try {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
        }

        synchronized Session toSession(long owner, IMMessage last) {
            Session session = new Session();
            session.setMessage(last);
            session.setUnRead(countUnread(owner, sessionKey(last)));
            return session;
        }

        synchronized List<Session> querySessions(long owner, short channel) {
            String selection = "owner = ? AND sts = (SELECT MAX(m.sts) FROM " + TABLE
                    + " m WHERE m.owner = " + TABLE + ".owner AND m.session_key = " + TABLE + ".session_key)";
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(owner));
            if (channel != -1) {
                selection += " AND channel = ?";
                args.add(String.valueOf(channel));
            }
            List<Session> sessions = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (IMMessage message : query(selection, args.toArray(new String[0]), "sts DESC", null)) {
                if (seen.add(sessionKey(message))) {
                    sessions.add(toSession(owner, message));
                }
            }
            return sessions;
        }

        private List<IMMessage> query(String selection, String[] args, String orderBy, String limit) {
            List<IMMessage> list = new ArrayList<>();
            Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, orderBy, limit);
            try {
                while (cursor.moveToNext()) {
                    IMMessage message = decodeContent(cursor.getInt(cursor.getColumnIndexOrThrow("msg_type")),
                            cursor.getBlob(cursor.getColumnIndexOrThrow("content")));
                    message.setMsgUuid(cursor.getString(cursor.getColumnIndexOrThrow("msg_uuid")));
                    message.setMsgId(cursor.getLong(cursor.getColumnIndexOrThrow("msg_id")));
                    message.setChatId(cursor.getLong(cursor.getColumnIndexOrThrow("chat_id")));
                    message.setPeerUid(cursor.getLong(cursor.getColumnIndexOrThrow("peer_uid")));
                    message.setFromUid(cursor.getLong(cursor.getColumnIndexOrThrow("from_uid")));
                    message.setToUid(cursor.getLong(cursor.getColumnIndexOrThrow("to_uid")));
                    message.setCategory(cursor.getInt(cursor.getColumnIndexOrThrow("category")));
                    message.setChannel(cursor.getShort(cursor.getColumnIndexOrThrow("channel")));
                    message.setPeerAppId(cursor.getShort(cursor.getColumnIndexOrThrow("peer_app_id")));
                    message.setFromAppId(cursor.getShort(cursor.getColumnIndexOrThrow("from_app_id")));
                    message.setMsgStatus(cursor.getInt(cursor.getColumnIndexOrThrow("msg_status")));
                    message.setCts(cursor.getLong(cursor.getColumnIndexOrThrow("cts")));
                    message.setSts(cursor.getLong(cursor.getColumnIndexOrThrow("sts")));
                    message.setFromName(cursor.getString(cursor.getColumnIndexOrThrow("from_name")));
                    message.setDirection(message.getFromUid() == cursor.getLong(cursor.getColumnIndexOrThrow("owner"))
                            ? DIRECTION_SEND : DIRECTION_RECEIVE);
                    list.add(message);
                }
            } finally {
                cursor.close();
            }
            return list;
        }
    }
}
