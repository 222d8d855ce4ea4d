/*
 * Runs one process-wide messaging client. Init opens the local message store and hooks the core
 * connection's listener, and a login connects. From then on, messages are sent, received, stored
 * and marked read through that store. An outgoing message is saved as sending, optionally prepared
 * or uploaded on a worker thread, packed into a send packet, and tracked by uuid until the
 * server's result packet settles its status. Incoming packets reach the inner core listener, which
 * decodes them, stores each once, and posts to listeners on the main thread, where a channel key
 * of -1 also hears every channel. Session updates are built from a chat's stored messages and
 * posted to the session listeners; most calls check init first and answer with an error code or
 * empty result before it.
 */
package com.sankuai.xm.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sankuai.xm.IMCore;
import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.base.proto.im.PIMSendMsg;
import com.sankuai.xm.base.proto.im.PIMSendMsgRes;
import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.cache.MessageDBProxy;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.CancelMessage;
import com.sankuai.xm.im.message.bean.DataMessage;
import com.sankuai.xm.base.util.JavaFileUtils;
import com.sankuai.xm.file.transfer.AbstractTask;
import com.sankuai.xm.file.transfer.download.CommonDownloadTask;
import com.sankuai.xm.file.transfer.upload.CommonUploadTask;
import com.sankuai.xm.file.transfer.upload.apps.AppsSingleImageUploadTask;
import com.sankuai.xm.file.transfer.upload.im.IMPartFileUploadTask;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.integration.crypto.CryptoProxy;
import com.sankuai.xm.im.message.bean.SyncRead;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.notice.bean.IMNotice;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.SessionProcessor;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.base.service.AudioService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.imextra.IMExtra;
import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.base.voicemail.IRecordListener;
import com.sankuai.xm.im.message.history.HistoryController;
import com.sankuai.xm.im.message.opposite.GroupOppositeController;
import com.sankuai.xm.im.message.opposite.OppositeController;
import com.sankuai.xm.base.proto.im.PIMOppositeRead;
import com.sankuai.xm.base.proto.im.PUserConfig;
import com.sankuai.xm.im.config.IMUserConfigService;
import com.sankuai.xm.im.message.opposite.PubOppositeController;
import com.sankuai.xm.im.message.voice.VoiceMailController;
import com.sankuai.xm.im.transfer.download.DownloadOperationListener;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.im.message.MessageProcessor;
import com.sankuai.xm.login.manager.ConnectionClient;
import com.sankuai.xm.network.NetCheckManager;
import com.sankuai.xm.network.setting.EnvType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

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
    /** 消息状态：回执已读 (a receipt message read: by this user, received, or by the peer, sent) */
    public static final int STATUS_OPPOSITE_READ = 17;
    /** 消息状态：已撤回 */
    public static final int STATUS_CANCELLED = 15;

    /** 消息方向 */
    public static final int DIRECTION_RECEIVE = 1;
    /**
     * A message this account sent; a peer's read receipt only changes messages stored with this
     * direction.
     */
    public static final int DIRECTION_SEND = 2;

    /** sendMessage results */
    public static final int SEND_OK = 0;
    /**
     * Error codes that sendMessage and cancelMessage return and that several failure callbacks
     * receive; this one means init has not opened the store yet.
     */
    public static final int ERR_NOT_INIT = 10001;
    /**
     * Used when the core refuses a packet, which send reads as no live connection; it is also
     * reported when a prepared or uploaded message then fails to go out.
     */
    public static final int ERR_NOT_CONNECTED = 10002;
    /**
     * encodeContent gave null for the message's class, or cancelMessage got a received message
     * that carries no admin uid.
     */
    public static final int ERR_UNSUPPORTED_TYPE = 10003;
    /**
     * A chat id of zero or less; the same code is reused for a uid login that matches no stored
     * account and for a local delete that found no row.
     */
    public static final int ERR_INVALID_SESSION = 10004;

    /**
     * Created eagerly; every caller of getInstance shares the listeners, the current chat and the
     * store held below.
     */
    private static final IMClient INSTANCE = new IMClient();

    /**
     * Every listener callback in this class is posted through here, so listeners run on the main
     * thread even though packets, uploads and downloads arrive on other threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Receive listeners keyed by channel, with key -1 as the catch-all; each list is
     * copy-on-write, so a listener may unregister while a dispatch is iterating over it.
     */
    private final Map<Short, List<ReceiveMessageListener>> receiveListeners = new ConcurrentHashMap<>();
    private final List<IConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private final List<OnSessionChangeListener> sessionListeners = new CopyOnWriteArrayList<>();
    /**
     * Callbacks of messages that have gone out and await the server's answer, keyed by message
     * uuid; onSendResult takes the entry out, and send takes it out again if the core refuses the
     * packet.
     */
    private final Map<String, SendMessageCallback> sending = new ConcurrentHashMap<>();
    private final List<OnReceiveDataMsgListener> dataMsgListeners = new CopyOnWriteArrayList<>();
    private final List<ReceiveNoticeListener> noticeListeners = new CopyOnWriteArrayList<>();
    private final List<DownloadOperationListener> downloadListeners = new CopyOnWriteArrayList<>();
    /**
     * Receipt listeners per channel, filled and emptied by addTo and removeFrom; only the
     * person-chat map is dispatched to in this class.
     */
    private final Map<Short, List<OppositeController.OnOppositeChangeListener>> oppositeListeners = new ConcurrentHashMap<>();
    private final Map<Short, List<PubOppositeController.PubOppositeChangeListener>> pubOppositeListeners = new ConcurrentHashMap<>();
    private final Map<Short, List<GroupOppositeController.OnGroupOppositeChangeListener>> groupOppositeListeners = new ConcurrentHashMap<>();
    private final ConnectionClient connectionClient = new ConnectionClient();
    private VoiceMailController voiceMailController;
    /**
     * The chat on screen, or null for none; volatile because onMessageReceived reads it on the
     * packet thread while enterSession and leaveSession write it on the caller's thread.
     */
    private volatile SessionId currentSession;
    private String swimlane;
    /**
     * Replaced as a whole by setChannels rather than changed in place, and handed out only as a
     * read-only view.
     */
    private Set<Short> channels = new HashSet<>();
    private boolean supportMultiDevices;
    private Context context;
    private short appId;
    /**
     * Null until init; isInitialized tests this field, so it also serves as the initialized flag.
     */
    private MessageDBProxy db;
    private final MessageProcessor messageProcessor = new MessageProcessor();
    private final SessionProcessor sessionProcessor = new SessionProcessor();
    /**
     * Shared by sending (the receipt flag), reading (which unread messages need a receipt) and
     * sendPersonOpposite; init starts it.
     */
    private final OppositeController oppositeController = new OppositeController();

    public static IMClient getInstance() {
        return INSTANCE;
    }

    /**
     * Folds success and failure into one result: a failure reaches onResult as null, so a null
     * result cannot tell an error from a missing item.
     */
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

    /**
     * isOffline is always false from onMessageReceived, which hands over exactly one message per
     * call.
     */
    public interface ReceiveMessageListener {
        void onReceived(List<IMMessage> messages, boolean isOffline);
    }

    /**
     * onStatusChanged fires for every status the core reports; on the same listener it is followed
     * by onAuthError for AUTH_FAILURE or by onLogoff(false) for LOGOFF. onConnected passes an
     * empty businessInfo.
     */
    public interface IConnectListener {
        void onConnected(long uid, String xmToken, String alToken, String businessInfo);

        void onStatusChanged(ConnectStatus status);

        void onKickedOut(long code, int reason);

        void onLogoff(boolean isFromServer);

        void onAuthError(int resCode);
    }

    /**
     * Each session list handed to these methods is built from a chat's newest stored message, or
     * from the message just changed.
     */
    public interface OnSessionChangeListener {
        void onSessionChanged(List<Session> sessions);

        void onSessionDeleted(List<Session> sessions);
    }

    /**
     * onCreated runs on the caller's thread right after the message is stored. Server results
     * reach onSuccess and onFailure on the main thread, but early failures (preparation, upload)
     * call onFailure on whatever thread they happen on.
     */
    public interface SendMessageCallback {
        void onSuccess(IMMessage message);

        void onFailure(IMMessage message, int code);

        default void onStatusChanged(IMMessage message, int status) {
        }

        default void onCreated(IMMessage message) {
        }
    }

    /**
     * A send whose message is first prepared by the caller (a media file uploaded, a text
     * checked): preProcess hands the message on, or fails it, before it goes out.
     */
    public interface SendMessagePreProcessableCallback extends SendMessageCallback {
        /**
         * Every onSuccess given to the callback sends the prepared message, so calling it twice
         * sends twice; onFailure stores the message as failed and passes the code on.
         */
        void preProcess(IMMessage message, com.sankuai.xm.base.callback.Callback<IMMessage> callback);

        /**
         * upload passes the byte counts done and total, widened to double, not a fraction.
         */
        void onProgress(MediaMessage message, double progress, double totalProgress);

        void onMediaStatusChanged(MediaMessage message, int status);

        /**
         * Called with the message that preProcess handed on, just before it is sent.
         */
        default void onPrepared(IMMessage message) {
        }
    }

    public interface OnReceiveDataMsgListener {
        void onReceived(List<DataMessage> messages, boolean isOffline);
    }

    public interface ReceiveNoticeListener {
        void onReceived(List<IMNotice> notices);
    }

    public interface SyncMessageListener {
        void onSyncMessageStart(boolean isFinish);

        void onSyncMessageComplete();

        void onSyncMessageProgress(int count);
    }

    public interface SynReadChangeListener {
        void onSyncReadChanged(List<SyncRead> syncReads);
    }

    /**
     * Opens the local store; the other calls need it. A second call keeps the first settings.
     */
    public synchronized void init(Context context, short appId) {
        // The check and the setup share the instance lock, so concurrent first calls run the setup
        // only once.
        if (isInitialized()) {
            return;
        }
        // Keeps the application context rather than the passed one, since this singleton outlives
        // any activity or service.
        this.context = context.getApplicationContext();
        this.appId = appId;
        // The SDK's own modules (its preferences, proxies) read the app from the shared env.
        EnvContext.getInstance().setContext(this.context).setAppId(appId);
        // The store must be opened before the message proxy is taken from it; db becomes non-null
        // here, which marks the client initialized for every later call.
        DBProxy.getInstance().init(this.context);
        this.db = DBProxy.getInstance().getMessageDBProxy();
        ServiceManager.registerServices(new IMLibRegistry());
        ServiceManager.registerServices(new IMExtra());
        // From here on, connection events and incoming packets reach the inner CoreListener.
        IMCore.getInstance().setListener(new CoreListener());
        oppositeController.start();
        // Network changes reach the core as a plain up or down flag: any net type other than
        // NET_NONE counts as up.
        NetCheckManager.getInstance().addListener(networkInfo ->
                IMCore.getInstance().onNetworkChanged(NetMonitor.getNetType(networkInfo) != NetMonitor.NET_NONE));
        // The listener is added before the monitor starts, so it can hear the monitor's first
        // report.
        NetCheckManager.getInstance().init(this.context);
    }

    public MessageProcessor getMessageProcessor() {
        return messageProcessor;
    }

    public boolean isInitialized() {
        // Nothing shown here clears db, so once true this stays true for the life of the process.
        return db != null;
    }

    /** The client's store is open: its services may be handed out. */
    public boolean isReady() {
        return isInitialized();
    }

    public Context getContext() {
        return context;
    }

    public void setChannels(Set<Short> channels) {
        // Copies the set, so later changes to the caller's set do not reach here; null becomes an
        // empty set.
        this.channels = channels == null ? new HashSet<>() : new HashSet<>(channels);
    }

    public Set<Short> getChannels() {
        // A read-only view over the set held now; a later setChannels swaps in a new set, so a
        // view taken earlier keeps showing the old one.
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
        // Before init the call does nothing, and no connect listener hears of it.
        if (!isInitialized()) {
            return;
        }
        // With no push token a random UUID becomes the device id, so each such login looks like a
        // new device; an empty push token also gets a fresh id every time.
        String deviceId = TextUtils.isEmpty(pushToken) ? UUID.randomUUID().toString() : pushToken;
        // The passport and device are recorded before the connect starts; loginByUid later reads
        // the passport back from the account manager.
        AccountManager.getInstance().onLogin(passport, deviceId);
        IMCore.getInstance().connect(passport, token, appId, deviceId, supportMultiDevices);
    }

    /** The SDK's local database. */
    public DBProxy getDBProxy() {
        return DBProxy.getInstance();
    }

    public void logout() {
        // The account manager is told before the core logs off.
        AccountManager.getInstance().onLogoff();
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
        // Null and duplicate registrations are ignored; the copy-on-write list lets a listener
        // remove itself while a dispatch is iterating.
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
        // The channel's list is created on first registration. A listener is kept once per
        // channel, but one registered on a channel and on -1 hears each message of that channel
        // twice.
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
     * answer. Text, general, voice, image, file, link, event and emotion messages are sent (a media message
     * carries its file's url, not the file); a message keeps the uuid it was given, else gets a
     * new one; the result is 0 or an error code.
     */
    public int sendMessage(IMMessage message, boolean resend, SendMessageCallback callback) {
        // The checks run in this order, and each returns before anything is stored: store, content
        // type, chat id.
        if (!isInitialized()) {
            return ERR_NOT_INIT;
        }
        // Encoded here only to test that the type can be carried; send encodes again after any
        // preparation or upload, so fields set later, such as an uploaded url, do reach the
        // packet.
        byte[] content = encodeContent(message);
        if (content == null) {
            return ERR_UNSUPPORTED_TYPE;
        }
        if (message.getChatId() <= 0) {
            return ERR_INVALID_SESSION;
        }
        // A caller-given uuid is kept, so a resend under the same uuid overwrites the same stored
        // row and maps to the same pending callback.
        if (TextUtils.isEmpty(message.getMsgUuid())) {
            message.setMsgUuid(UUID.randomUUID().toString());
        }
        long uid = getUid();
        message.setFromUid(uid);
        message.setDirection(DIRECTION_SEND);
        message.setFromAppId(appId);
        // A peer uid of 0 falls back to the chat id.
        if (message.getPeerUid() == 0) {
            message.setPeerUid(message.getChatId());
        }
        // Client and server times start equal; onSendResult later replaces sts with the server's
        // stamp, so until then the message sorts by its local time.
        message.setCts(System.currentTimeMillis());
        message.setSts(message.getCts());
        message.setMsgStatus(STATUS_SENDING);
        // A receipt is asked for only when the receipt controller is open and the category passes
        // isPersonCategory.
        message.setReceipt(oppositeController.isOpen() && OppositeController.isPersonCategory(message.getCategory()));
        // Stored before anything goes out, so the chat shows the message at once, and a refused
        // send leaves it there as failed.
        db.saveMessage(uid, message);
        if (callback != null) {
            callback.onCreated(message);
        }
        // Session listeners see the new message before it is sent.
        notifySessionChanged(message);
        // Returns SEND_OK as soon as preparation has started; the real outcome arrives later
        // through the callback.
        if (callback instanceof SendMessagePreProcessableCallback) {
            // The caller prepares the message first (uploads its file, say); it goes out after.
            ((SendMessagePreProcessableCallback) callback).preProcess(message, new com.sankuai.xm.base.callback.Callback<IMMessage>() {
                @Override
                public void onSuccess(IMMessage prepared) {
                    ((SendMessagePreProcessableCallback) callback).onPrepared(prepared);
                    // The prepared message still goes through sendWithFile, so an image or file
                    // left with a local path and no url is uploaded next.
                    if (sendWithFile(prepared, callback) != SEND_OK) {
                        callback.onFailure(prepared, ERR_NOT_CONNECTED);
                    }
                }

                @Override
                public void onFailure(int code, String reason) {
                    // The message was stored as sending; it is saved again as failed, so the chat
                    // does not show it as sending forever.
                    message.setMsgStatus(STATUS_SEND_FAILED);
                    db.saveMessage(getUid(), message);
                    notifySessionChanged(message);
                    callback.onFailure(message, code);
                }
            });
            return SEND_OK;
        }
        // Without a preparing callback, the message goes straight to upload or send.
        return sendWithFile(message, callback);
    }

    /**
     * A file or image message whose file is not on the server yet (a local path, no url): the file
     * goes up first on a worker thread (a preprocessing callback hears its progress), and the
     * message goes out with the url the server gave it; a failed upload fails the message. A file
     * goes up whole (CommonUploadTask), or in parts (IMPartFileUploadTask) when it is larger than
     * one part; an image goes to the image endpoint (AppsSingleImageUploadTask).
     */
    private int sendWithFile(IMMessage message, SendMessageCallback callback) {
        // An image is uploaded only when it has a local path but no url yet; one that already has
        // a url goes on to the file check below.
        if (message instanceof ImageMessage && TextUtils.isEmpty(((ImageMessage) message).getImageUrl())
                && !TextUtils.isEmpty(((ImageMessage) message).getPath())) {
            ImageMessage image = (ImageMessage) message;
            // The image task is given only the upload target's fields here; its file path is set
            // on the next line.
            AppsSingleImageUploadTask task = new AppsSingleImageUploadTask(image.getChannel(), null, null,
                    image.getMsgUuid(), image.getCategory(), 0, -1L);
            task.setFilePath(image.getPath());
            return upload(image, task, callback);
        }
        // Anything not a file, a file that already has a url, and a file with no local path are
        // all sent directly.
        if (!(message instanceof FileMessage) || !TextUtils.isEmpty(((FileMessage) message).getFileUrl())
                || TextUtils.isEmpty(((FileMessage) message).getPath())) {
            return send(message, callback);
        }
        final FileMessage file = (FileMessage) message;
        IMPartFileUploadTask parts = new IMPartFileUploadTask(file.getChannel(), getUid(), file.getMsgUuid(), file.getCategory(), 0);
        // The part task is built first only to read its part size. A file one byte over that size
        // goes up in parts; one at exactly the part size or smaller goes up whole through
        // CommonUploadTask.
        if (JavaFileUtils.getFileLength(file.getPath()) > parts.getPartSize()) {
            parts.setFilePath(file.getPath());
            parts.setFileName(file.getFileName());
            return upload(file, parts, callback);
        }
        return upload(file, new CommonUploadTask(file.getPath(), file.getFileName(), file.getMsgType()), callback);
    }

    /**
     * Always returns SEND_OK: the upload and the send run later on a pooled worker, and their
     * failures reach only the callback.
     */
    private int upload(MediaMessage file, AbstractTask task, SendMessageCallback callback) {
        com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler.getInstance().execute(32, () -> {
            // Only progress is forwarded; state changes and failures are left to the return code
            // of start below.
            task.setListener(new AbstractTask.TransferListener() {
                @Override
                public void onProgress(long done, long total) {
                    if (callback instanceof SendMessagePreProcessableCallback) {
                        ((SendMessagePreProcessableCallback) callback).onProgress(file, done, total);
                    }
                }

                @Override
                public void onStateChanged(int state) {
                }

                @Override
                public void onFailed(int code, String message) {
                }
            });
            // init comes before start, and the result is read right after start, so start runs the
            // transfer to its end on this worker; 0 means success.
            task.init();
            if (task.start() == 0) {
                // The server's url is written into the message before it is stored and sent, since
                // send's encodeContent reads it from there; any media other than an image is cast
                // to FileMessage, which holds because sendWithFile uploads only images and files,
                // and a file also keeps the server's file id.
                if (file instanceof ImageMessage) {
                    ((ImageMessage) file).setImageUrl(task.getContext().getFileInfo().getUrl());
                } else {
                    ((FileMessage) file).setFileUrl(task.getContext().getFileInfo().getUrl());
                    ((FileMessage) file).setFileId(task.getContext().getFileInfo().getId());
                }
                // Stored with its url, so the chat keeps it even if the send that follows fails.
                db.saveMessage(getUid(), file);
                if (send(file, callback) != SEND_OK && callback != null) {
                    callback.onFailure(file, ERR_NOT_CONNECTED);
                }
            } else {
                // A failed upload stores the message as failed and reports the task's own result
                // code, not ERR_NOT_CONNECTED.
                file.setMsgStatus(STATUS_SEND_FAILED);
                db.saveMessage(getUid(), file);
                notifySessionChanged(file);
                if (callback != null) {
                    callback.onFailure(file, task.getResultCode());
                }
            }
        });
        return SEND_OK;
    }

    /**
     * Builds the wire packet from the message, registers the callback by uuid, then hands the
     * packet to the core; the server's answer comes back later as PIMSendMsgRes and is settled in
     * onSendResult.
     */
    private int send(IMMessage message, SendMessageCallback callback) {
        byte[] content = encodeContent(message);
        long uid = getUid();
        PIMSendMsg packet = new PIMSendMsg();
        packet.msgUuid = message.getMsgUuid();
        packet.fromUid = uid;
        // The receiver is the chat id, not peerUid; the sender's app id is this client's own.
        packet.toUid = message.getChatId();
        packet.category = message.getCategory();
        packet.channel = message.getChannel();
        packet.fromAppId = appId;
        packet.toAppId = message.getPeerAppId();
        packet.msgType = message.getMsgType();
        packet.cts = message.getCts();
        packet.fromName = message.getFromName();
        packet.content = content;
        packet.extension = message.getExtension();
        packet.receipt = message.isReceipt();
        // The callback is registered before the packet goes out, so a result that arrives quickly
        // on another thread finds it.
        if (callback != null) {
            sending.put(message.getMsgUuid(), callback);
        }
        // A refused packet undoes the registration and stores the message as failed. No callback
        // or session change fires here, and on the direct sendMessage path the caller only gets
        // the returned code.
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
        // Answers at once on the caller's thread; before init the answer is an empty list, not a
        // failure.
        callback.onResult(isInitialized() ? db.querySessions(getUid(), channel) : new ArrayList<>());
    }

    public List<Session> getAllSessionSync(short channel) {
        return isInitialized() ? db.querySessions(getUid(), channel) : new ArrayList<>();
    }

    public void getSession(SessionId sessionId, OperationCallback<Session> callback) {
        // Searches the sessions of all channels one by one and answers null when none matches; a
        // null sessionId throws, since equals is called on it.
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
        // For each chat, the unread messages that need a receipt are read out before markRead
        // changes their status.
        for (SessionId sessionId : sessionIds) {
            List<Long> receipts = new ArrayList<>();
            for (IMMessage unread : db.queryUnread(getUid(), sessionId)) {
                if (oppositeController.needsReceipt(unread)) {
                    receipts.add(unread.getMsgId());
                }
            }
            db.markRead(getUid(), sessionId);
            if (!receipts.isEmpty()) {
                // A receipt goes out only when at least one message needs one; sendPersonOpposite
                // then applies its own check of whether receipts are on.
                sendPersonOpposite(sessionId, receipts);
            }
            // The session entry is rebuilt from the chat's newest stored message; a chat with no
            // messages adds nothing.
            IMMessage last = db.queryLast(getUid(), sessionId);
            if (last != null) {
                changed.add(db.toSession(getUid(), last));
            }
        }
        // One dispatch covers all the chats; nothing is posted when none of them had a message.
        dispatchSessions(changed);
        if (callback != null) {
            callback.onSuccess("");
        }
    }

    public int getUnreadCount(short channel) {
        // Sums each session's unread count; for example, sessions with 2, 0 and 5 unread give 7.
        int count = 0;
        for (Session session : getAllSessionSync(channel)) {
            count += session.getUnRead();
        }
        return count;
    }

    /**
     * Opens the local store for the app and starts with the default channel; the login that
     * follows names the account. appVersion, env and the default uid belong to the SDK's HTTP
     * side, which this client does not use.
     */
    public void init(Context context, short appId, String appVersion, EnvType envType, long defaultUid, short defaultChannelId) {
        init(context, appId);
        // Only a positive channel id is added; 0 or a negative one keeps the current set. The set
        // is copied and swapped rather than changed in place, so views from getChannels taken
        // earlier are unaffected.
        if (defaultChannelId > 0) {
            Set<Short> all = new HashSet<>(channels);
            all.add(defaultChannelId);
            setChannels(all);
        }
    }

    /** The test lane that requests carry, "" for none. */
    public void setSwimlane(String swimlane) {
        // Null is stored as the empty string.
        this.swimlane = swimlane == null ? "" : swimlane;
    }

    public ConnectionClient getConnectionClient() {
        return connectionClient;
    }

    /**
     * Signs in again the account the server numbered uid, with a new token; only the account
     * last signed in on this device is known by its uid.
     */
    public void loginByUid(long uid, String token) {
        String passport = AccountManager.getInstance().getPassport();
        // Fails unless the uid matches the account manager's stored uid and a passport is stored.
        // The failure goes through a fresh CoreListener, so listeners get
        // onStatusChanged(AUTH_FAILURE) and then onAuthError(ERR_INVALID_SESSION) on the main
        // thread.
        if (!isInitialized() || uid != AccountManager.getInstance().getUid() || TextUtils.isEmpty(passport)) {
            new CoreListener().onStatusChanged(ConnectStatus.AUTH_FAILURE, ERR_INVALID_SESSION);
            return;
        }
        // No push token is passed on, so this login uses a new random device id.
        loginByPassport(passport, token);
    }

    /** Gives up a login that has not been answered yet. */
    public void cancelLogin() {
        // Acts only while connecting; a connected or idle client is left alone.
        if (getConnectStatus() == ConnectStatus.CONNECTING) {
            disconnect();
        }
    }

    public <T> T getService(Class<T> serviceClass) {
        return ServiceManager.getService(serviceClass);
    }

    public void registerSessionChangeListener(short channel, OnSessionChangeListener listener) {
        // The channel is ignored: session listeners hear every channel.
        registerSessionChangeListener(listener);
    }

    public void unregisterSessionChangeListener(short channel, OnSessionChangeListener listener) {
        unregisterSessionChangeListener(listener);
    }

    public void registerDataMsgListener(OnReceiveDataMsgListener listener) {
        if (listener != null && !dataMsgListeners.contains(listener)) {
            dataMsgListeners.add(listener);
        }
    }

    public void unregisterDataMsgListener(OnReceiveDataMsgListener listener) {
        dataMsgListeners.remove(listener);
    }

    public void registerReceiveNoticeListener(ReceiveNoticeListener listener) {
        if (listener != null && !noticeListeners.contains(listener)) {
            noticeListeners.add(listener);
        }
    }

    public void unregisterReceiveNoticeListener(ReceiveNoticeListener listener) {
        noticeListeners.remove(listener);
    }

    public void registerDownloadListener(DownloadOperationListener listener) {
        if (listener != null && !downloadListeners.contains(listener)) {
            downloadListeners.add(listener);
        }
    }

    public void unregisterDownloadListener(DownloadOperationListener listener) {
        downloadListeners.remove(listener);
    }

    public void registerOppositeChangeListener(short channel, OppositeController.OnOppositeChangeListener listener) {
        // Same registry rules as receive listeners: null is ignored, the list is created on first
        // use, and a duplicate is kept once per channel.
        addTo(oppositeListeners, channel, listener);
    }

    public void unregisterOppositeChangeListener(short channel, OppositeController.OnOppositeChangeListener listener) {
        removeFrom(oppositeListeners, channel, listener);
    }

    public void registerPubOppositeChangeListener(short channel, PubOppositeController.PubOppositeChangeListener listener) {
        addTo(pubOppositeListeners, channel, listener);
    }

    public void unregisterPubOppositeChangeListener(short channel, PubOppositeController.PubOppositeChangeListener listener) {
        removeFrom(pubOppositeListeners, channel, listener);
    }

    public void registerGroupOppositeChangeListener(short channel, GroupOppositeController.OnGroupOppositeChangeListener listener) {
        addTo(groupOppositeListeners, channel, listener);
    }

    public void unregisterGroupOppositeChangeListener(short channel, GroupOppositeController.OnGroupOppositeChangeListener listener) {
        removeFrom(groupOppositeListeners, channel, listener);
    }

    private static <L> void addTo(Map<Short, List<L>> map, short channel, L listener) {
        // Shared by the three receipt maps; the list for a channel is copy-on-write like the
        // receive lists.
        if (listener == null) {
            return;
        }
        List<L> list = map.get(channel);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            map.put(channel, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    private static <L> void removeFrom(Map<Short, List<L>> map, short channel, L listener) {
        // An unknown channel or listener does nothing; a list left empty stays in the map.
        List<L> list = map.get(channel);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Read receipts are a server feature that the account's server config switches on; this
     * server sends no such config, so no chat type supports them and receipts are neither sent
     * nor queried.
     */
    public boolean isSupportPersonOpposite(short channel) {
        // The answer ignores the channel and follows the controller's open state.
        return oppositeController.isOpen();
    }

    public boolean isSupportGroupOpposite(short channel) {
        // Always false, so the group and pub receipt calls below only log a warning.
        return false;
    }

    public boolean isSupportPubOpposite(short channel) {
        return false;
    }

    public void sendPersonOpposite(SessionId sessionId, List<Long> msgIds) {
        // When receipts are off, only a warning is logged and the ids are dropped.
        if (!isSupportPersonOpposite(sessionId.getChannel())) {
            IMLogOpposite("person", sessionId);
            return;
        }
        oppositeController.send(sessionId, msgIds);
    }

    /**
     * Tells the chat's peer that these of its messages are read; once the receipt is out they are
     * stored as read with receipt.
     */
    public void sendOppositeRead(SessionId sessionId, List<Long> msgIds) {
        long uid = getUid();
        PIMOppositeRead packet = new PIMOppositeRead();
        packet.fromUid = uid;
        packet.toUid = sessionId.getChatId();
        packet.category = sessionId.getCategory();
        packet.channel = sessionId.getChannel();
        packet.msgIds.addAll(msgIds);
        // If the core refuses the packet, the method returns without changing any stored message.
        if (!IMCore.getInstance().sendPacket(packet)) {
            return;
        }
        IMMessage last = null;
        // Ids not found in the store are skipped; last is the final one found in list order, and
        // the session update below still uses the chat's newest message.
        for (long msgId : msgIds) {
            IMMessage message = db.queryMessageById(uid, msgId);
            if (message != null) {
                message.setMsgStatus(STATUS_OPPOSITE_READ);
                db.saveMessage(uid, message);
                last = message;
            }
        }
        if (last != null) {
            // The chat shows the read state; its newest message stands for it.
            notifySessionChanged(db.queryLast(uid, SessionId.fromMessage(last)));
        }
    }

    /** The peer's receipt: these sent messages are read; the listeners of their channel hear it. */
    private void onOppositeRead(PIMOppositeRead packet) {
        long uid = getUid();
        final List<Long> read = new ArrayList<>();
        IMMessage last = null;
        for (long msgId : packet.msgIds) {
            IMMessage message = db.queryMessageById(uid, msgId);
            // Only this account's sent messages take the peer's receipt; ids of received or
            // unknown messages are ignored, so a packet naming none of them changes nothing and
            // notifies no one.
            if (message != null && message.getDirection() == DIRECTION_SEND) {
                message.setMsgStatus(STATUS_OPPOSITE_READ);
                db.saveMessage(uid, message);
                read.add(msgId);
                last = message;
            }
        }
        if (read.isEmpty()) {
            return;
        }
        notifySessionChanged(db.queryLast(uid, SessionId.fromMessage(last)));
        // The listener call carries an empty first list and the ids marked read in the second.
        mainHandler.post(() -> {
            for (OppositeController.OnOppositeChangeListener listener : oppositeListenersOf(packet.channel)) {
                listener.onOppositeChanged(new ArrayList<Long>(), read);
            }
        });
    }

    /** The receipt config changed: every receipt listener hears it. */
    public void notifyOppositeConfigChanged() {
        // Each receipt listener hears it once for every channel list it sits in.
        mainHandler.post(() -> {
            for (List<OppositeController.OnOppositeChangeListener> list : oppositeListeners.values()) {
                for (OppositeController.OnOppositeChangeListener listener : list) {
                    listener.onOppositeConfigChanged();
                }
            }
        });
    }

    private List<OppositeController.OnOppositeChangeListener> oppositeListenersOf(short channel) {
        // Channel listeners come first, then the catch-all ones, and the catch-all list is not
        // added twice for channel -1. For example, listener A on 3 and B on -1 give [A, B] for
        // channel 3 and [B] for -1.
        List<OppositeController.OnOppositeChangeListener> all = new ArrayList<>();
        List<OppositeController.OnOppositeChangeListener> forChannel = oppositeListeners.get(channel);
        if (forChannel != null) {
            all.addAll(forChannel);
        }
        List<OppositeController.OnOppositeChangeListener> forAll = oppositeListeners.get((short) -1);
        if (forAll != null && channel != -1) {
            all.addAll(forAll);
        }
        return all;
    }

    public void queryPersonOpposite(SessionId sessionId, List<Long> sendMsgIds, List<Long> recvMsgIds) {
        if (!isSupportPersonOpposite(sessionId.getChannel())) {
            IMLogOpposite("person", sessionId);
        }
    }

    public void sendGroupOpposite(SessionId sessionId, List<Message> messages) {
        if (!isSupportGroupOpposite(sessionId.getChannel())) {
            IMLogOpposite("group", sessionId);
        }
    }

    public void queryGroupOpposite(SessionId sessionId, List<Message> messages) {
        if (!isSupportGroupOpposite(sessionId.getChannel())) {
            IMLogOpposite("group", sessionId);
        }
    }

    public void sendPubOpposite(SessionId sessionId, long msgId) {
        if (!isSupportPubOpposite(sessionId.getChannel())) {
            IMLogOpposite("pub", sessionId);
        }
    }

    public void queryPubOpposite(SessionId sessionId) {
        if (!isSupportPubOpposite(sessionId.getChannel())) {
            IMLogOpposite("pub", sessionId);
        }
    }

    private static void IMLogOpposite(String type, SessionId sessionId) {
        // Logs a warning naming the receipt kind and the session.
        com.sankuai.xm.im.utils.IMLog.logWarn("opposite %s not supported, session %s", type, sessionId);
    }

    /**
     * The chat shown on screen: its received messages count as read, now and as they arrive.
     */
    public void enterSession(SessionId sessionId) {
        // Set before reading, so a message that arrives while readSessions runs is already stored
        // as read.
        currentSession = sessionId;
        // Null clears the current chat without marking anything.
        if (sessionId != null) {
            readSessions(Collections.singletonList(sessionId), null);
        }
    }

    public void leaveSession(SessionId sessionId) {
        // Clears only when the given chat is the current one, so leaving a chat that a later
        // enterSession has already replaced does not clear the newer one.
        if (sessionId != null && sessionId.equals(currentSession)) {
            currentSession = null;
        }
    }

    public void getUnreadCount(short channel, com.sankuai.xm.base.callback.Callback<Integer> callback) {
        // Answers at once on the caller's thread; before init the count is 0, because the session
        // list is empty.
        callback.onSuccess(getUnreadCount(channel));
    }

    public void getMessageByUuid(int category, String msgUuid, OperationCallback<IMMessage> callback) {
        // The category is not used; the lookup is by uuid within the signed-in account.
        callback.onResult(isInitialized() ? db.queryMessage(getUid(), msgUuid) : null);
    }

    public void getMessageByMsgId(int category, long msgId, OperationCallback<IMMessage> callback) {
        // The category is not used; before init the answer is null.
        callback.onResult(isInitialized() ? db.queryMessageById(getUid(), msgId) : null);
    }

    /**
     * The local messages of a chat whose server time lies in [start, end], the newest limit of
     * them, oldest first.
     */
    public void getLocalMessagesByTimeRange(SessionId sessionId, long start, long end, int limit, short channel, OperationCallback<List<IMMessage>> callback) {
        // The channel argument is not used: the query filters by session and time only.
        callback.onResult(isInitialized() ? db.queryMessages(getUid(), sessionId, start, end, limit) : new ArrayList<>());
    }

    public void getLocalMessagesByMid(SessionId sessionId, long endSts, long startSts, int limit, OperationCallback<List<IMMessage>> callback) {
        // Takes end before start and swaps them into start-then-end order; a null sessionId passes
        // channel 0, which the range query does not use.
        getLocalMessagesByTimeRange(sessionId, startSts, endSts, limit, sessionId == null ? 0 : sessionId.getChannel(), callback);
    }

    /**
     * A chat's history: every message this account sent or received passes through the local
     * store, which answers the page; hasMore tells whether older messages remain before it.
     */
    public void queryHistoryMessagesByTimeRange(SessionId sessionId, long start, long end, int limit, HistoryController.HistoryMessageCallback callback) {
        // Unlike the local queries above, a call before init fails rather than answering empty.
        if (!isInitialized()) {
            callback.onFailure(ERR_NOT_INIT, "not init");
            return;
        }
        // Asks for one row more than limit to learn whether older messages exist; the page is
        // oldest first, so the extra row is the oldest and is dropped from the front. For example,
        // limit 20 and 21 rows give hasMore true and rows 2 to 21.
        List<IMMessage> page = db.queryMessages(getUid(), sessionId, start, end, limit + 1);
        boolean hasMore = page.size() > limit;
        if (hasMore) {
            page.remove(0);
        }
        callback.onSuccess(sessionId, page, hasMore);
    }

    /** The page of history before the message msgId (Long.MAX_VALUE: the newest page). */
    public void queryHistoryMessagesByMid(SessionId sessionId, long msgId, long start, int limit, boolean fromNewest, HistoryController.HistoryMessageCallback callback) {
        long end = Long.MAX_VALUE;
        // Ends one millisecond before the anchor's server time, so the anchor and any message
        // sharing its time are left out; an unknown msgId, or MAX_VALUE, leaves the end open and
        // gives the newest page.
        if (isInitialized() && msgId != Long.MAX_VALUE) {
            IMMessage anchor = db.queryMessageById(getUid(), msgId);
            if (anchor != null) {
                end = anchor.getSts() - 1;
            }
        }
        queryHistoryMessagesByTimeRange(sessionId, start, end, limit, callback);
    }

    /** Direction 1: the page after the message msgId, oldest first; otherwise the page before it. */
    public void queryHistoryMessagesByDirection(SessionId sessionId, long msgId, int limit, int direction, HistoryController.HistoryMessageCallback callback) {
        // Any direction other than 1 pages backwards from the anchor, starting from time 0.
        if (direction != 1) {
            queryHistoryMessagesByMid(sessionId, msgId, 0, limit, false, callback);
            return;
        }
        if (!isInitialized()) {
            callback.onFailure(ERR_NOT_INIT, "not init");
            return;
        }
        IMMessage anchor = db.queryMessageById(getUid(), msgId);
        // Starts one millisecond after the anchor's server time; an unknown anchor starts from 0,
        // so the page begins at the chat's oldest message.
        long start = anchor == null ? 0 : anchor.getSts() + 1;
        // Here the extra row is the newest, so it is dropped from the end. For example, limit 10
        // and 11 rows keep rows 1 to 10 with hasMore true.
        List<IMMessage> page = db.queryMessagesAfter(getUid(), sessionId, start, limit + 1);
        boolean hasMore = page.size() > limit;
        if (hasMore) {
            page.remove(page.size() - 1);
        }
        callback.onSuccess(sessionId, page, hasMore);
    }

    /** Stores the messages as they are (a local message is never sent). */
    public void insertLocalMessages(List<IMMessage> messages, boolean notify, OperationCallback<List<IMMessage>> callback) {
        // Before init, or with a null list, the callback gets null.
        if (!isInitialized() || messages == null) {
            callback.onResult(null);
            return;
        }
        long uid = getUid();
        List<IMMessage> saved = new ArrayList<>();
        for (IMMessage message : messages) {
            if (TextUtils.isEmpty(message.getMsgUuid())) {
                message.setMsgUuid(UUID.randomUUID().toString());
            }
            // A server time of 0 becomes the current time, so the inserted message sorts as the
            // newest.
            if (message.getSts() == 0) {
                message.setSts(System.currentTimeMillis());
            }
            db.saveMessage(uid, message);
            saved.add(message);
            // With notify set, each message causes its own session dispatch, not one for the whole
            // batch.
            if (notify) {
                notifySessionChanged(message);
            }
        }
        callback.onResult(saved);
    }

    /** Replaces the stored message of the same uuid; null when there is none. */
    public void updateMessage(IMMessage message, OperationCallback<IMMessage> callback) {
        updateAddition(message, false, callback);
    }

    public void updateAddition(IMMessage message, boolean notify, OperationCallback<IMMessage> callback) {
        // Only a message already stored under that uuid is updated; nothing new is inserted here,
        // and before init the answer is null.
        IMMessage stored = isInitialized() ? db.queryMessage(getUid(), message.getMsgUuid()) : null;
        if (stored == null) {
            callback.onResult(null);
            return;
        }
        // An sts of 0 keeps the stored server time, so the message keeps its place in the chat.
        if (message.getSts() == 0) {
            message.setSts(stored.getSts());
        }
        db.saveMessage(getUid(), message);
        if (notify) {
            notifySessionChanged(message);
        }
        callback.onResult(message);
    }

    public void deleteLocalMessage(IMMessage message, com.sankuai.xm.base.callback.Callback<IMMessage> callback) {
        // A zero row count from the store is reported as ERR_INVALID_SESSION; no session listener
        // hears of a delete.
        if (!isInitialized() || db.deleteMessage(getUid(), message.getMsgUuid()) == 0) {
            callback.onFailure(ERR_INVALID_SESSION, "no such message");
            return;
        }
        callback.onSuccess(message);
    }

    /**
     * Deletes the chat on the server's chat list and then takes it off the session list; with
     * deleteMessages its messages go too (the SDK's SessionProcessor).
     */
    public void deleteSession(SessionId sessionId, boolean deleteMessages, com.sankuai.xm.base.callback.Callback<Void> callback) {
        if (!isInitialized()) {
            callback.onFailure(ERR_NOT_INIT, "not init");
            return;
        }
        // The session processor does the deleting and answers the callback.
        sessionProcessor.deleteSession(sessionId, deleteMessages, callback);
    }

    /** Tells the session listeners that these chats left the session list. */
    public void notifySessionsDeleted(List<SessionId> sessionIds) {
        // Built from each chat's newest message still in the store, so a chat whose messages are
        // already gone is not announced, and nothing is posted when every chat is skipped.
        final List<Session> deleted = new ArrayList<>();
        for (SessionId sessionId : sessionIds) {
            IMMessage last = db.queryLast(getUid(), sessionId);
            if (last != null) {
                deleted.add(db.toSession(getUid(), last));
            }
        }
        if (deleted.isEmpty()) {
            return;
        }
        mainHandler.post(() -> {
            for (OnSessionChangeListener listener : sessionListeners) {
                listener.onSessionDeleted(deleted);
            }
        });
    }

    /**
     * Takes off the session list the chats of these channels and categories (all, where null)
     * whose newest message is no newer than cleanTs.
     */
    public void cleanSessions(short[] channels, int[] categories, long cleanTs, com.sankuai.xm.base.callback.Callback<Void> callback) {
        if (!isInitialized()) {
            callback.onFailure(ERR_NOT_INIT, "not init");
            return;
        }
        // Walks the sessions of every channel, and a null filter array matches all. For example,
        // channels {1}, null categories and cleanTs 1000 hide a channel-1 chat whose newest sts is
        // 1000 but keep one at 1001.
        for (Session session : getAllSessionSync((short) -1)) {
            SessionId id = session.getSessionId();
            IMMessage last = session.getMessage();
            if (contains(channels, id.getChannel()) && contains(categories, id.getCategory()) && last.getSts() <= cleanTs) {
                // The session is hidden under its key string together with the server time of its
                // newest message.
                db.hideSession(getUid(), id.toKeyString(), last.getSts());
            }
        }
        callback.onSuccess(null);
    }

    private static boolean contains(short[] values, short value) {
        // Null means no filter and matches every value; an empty array matches none.
        if (values == null) {
            return true;
        }
        for (short v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(int[] values, int value) {
        // Same rule as the short version: null matches all, empty matches none.
        if (values == null) {
            return true;
        }
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /** Marks read the received messages of each chat up to its stamp (a server time). */
    public void readSessionsWithStamp(Map<SessionId, Long> stamps, Callback<String> callback) {
        // Unlike readSessions, this marks read up to each stamp, sends no receipts, and calls the
        // callback without a null check.
        if (!isInitialized()) {
            callback.onFailure(ERR_NOT_INIT, "not init");
            return;
        }
        List<Session> changed = new ArrayList<>();
        for (Map.Entry<SessionId, Long> entry : stamps.entrySet()) {
            db.markRead(getUid(), entry.getKey(), entry.getValue());
            IMMessage last = db.queryLast(getUid(), entry.getKey());
            if (last != null) {
                changed.add(db.toSession(getUid(), last));
            }
        }
        dispatchSessions(changed);
        callback.onSuccess("");
    }

    /** Sessions carry no extensions in this client's store: every asked session has none. */
    public void getSessionExtensions(short channel, List<SessionId> sessionIds, Callback<Map<SessionId, JSONObject>> callback) {
        callback.onSuccess(new HashMap<>());
    }

    /**
     * Takes back one's own message (or, as a group admin, another's): it leaves this account's
     * chat, and the callback hears it as a cancel event (status 15) in its place, then the cancel's
     * success; 0, or why it can't. The server here keeps no cancel, so the peer's copy stays.
     */
    public int cancelMessage(IMMessage message, SendMessagePreProcessableCallback callback) {
        if (!isInitialized()) {
            return ERR_NOT_INIT;
        }
        // One's own sent messages can always be taken back; a received one only when it carries an
        // admin uid.
        if (message.getDirection() != DIRECTION_SEND && message.getAdminUid() == 0) {
            return ERR_UNSUPPORTED_TYPE;
        }
        // The row is deleted before the session is rebuilt, so the session then shows the message
        // before it; a chat left empty is not announced.
        db.deleteMessage(getUid(), message.getMsgUuid());
        IMMessage last = db.queryLast(getUid(), SessionId.fromMessage(message));
        if (last != null) {
            notifySessionChanged(last);
        }
        if (callback != null) {
            // The cancel event copies the message's fields and takes the current time as its
            // cancel id; it is handed only to the callback and is not stored.
            CancelMessage cancel = new CancelMessage();
            message.copyTo(cancel);
            cancel.setCancelId(System.currentTimeMillis());
            cancel.setMsgStatus(STATUS_CANCELLED);
            // Both calls run at once on the caller's thread: the status change first, then
            // success.
            callback.onStatusChanged(cancel, STATUS_CANCELLED);
            callback.onSuccess(cancel);
        }
        return SEND_OK;
    }

    /**
     * Data messages are sent as general messages carrying their data.
     */
    public int sendDataMessage(DataMessage message, SendMessagePreProcessableCallback callback) {
        // Type 17 is the one decodeContent reads back as a GeneralMessage; null data becomes empty
        // content.
        GeneralMessage general = new GeneralMessage();
        message.copyTo(general);
        general.setMsgType(17);
        general.setContent(message.getData() == null ? new byte[0] : message.getData());
        int result = sendMessage(general, false, callback);
        // The uuid given during the send is copied back, so the caller can match later results
        // against its data message.
        message.setMsgUuid(general.getMsgUuid());
        return result;
    }

    /** The folder (ending in a separator) of the passing copies of media of this file type. */
    public String getCachePath(int fileType) {
        // Under the app's cache folder; the result of mkdirs is not checked. For example, fileType
        // 4 gives cacheDir/xm_media/4/.
        File folder = new File(context.getCacheDir(), "xm_media" + File.separator + fileType);
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }

    /**
     * Copies the message's file from src to dst through the app's file encryption (mode: as the
     * encryption takes it; 3 decrypts); 0 when done.
     */
    public int copyFile(MediaMessage message, String src, String dst, int mode) {
        // The result is the crypto proxy's own code.
        return CryptoProxy.getInstance().cryptFile(src, dst, mode);
    }

    /** The folder (ending in a separator) where media of this file type are kept. */
    public String getMediaFolder(int fileType) {
        // Under the app's files folder, unlike getCachePath; for example, fileType 4 gives
        // filesDir/xm_media/4/.
        File folder = new File(context.getFilesDir(), "xm_media" + File.separator + fileType);
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }

    /** Fetches url into localPath on a worker thread; the download listeners hear how it goes. */
    public void addDownload(final String url, final String localPath, int fileType, boolean notify) {
        // Returns at once; the download runs on a pooled worker and reports only to the download
        // listeners.
        com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler.getInstance().execute(32, () -> download(url, localPath));
    }

    /** As addDownload, with the file server's auth token ("al") the caller holds for this url. */
    public void addDownload(final String url, final String localPath, int fileType, boolean notify, String token) {
        HashMap<String, Object> headers = new HashMap<>();
        // The token travels as header al; a null token sends an empty value.
        headers.put("al", token == null ? "" : token);
        com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler.getInstance().execute(32, () -> download(url, localPath, headers));
    }

    /** Stops the running download of url, if any; its listeners hear nothing more of it. */
    public void cancelDownload(String url) {
        // Taking the task out of the map is what download checks afterwards: it finds its entry
        // gone and reports no success.
        AbstractTask task = url == null ? null : runningDownloads.remove(url);
        if (task != null) {
            task.stop();
        }
    }

    public void addMessageDownload(final MediaMessage message, String url, String localPath, int fileType) {
        com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler.getInstance().execute(32, () -> {
            // The path is set on the passed message whenever the download succeeds, but saved only
            // if the message is still stored, so a message deleted meanwhile is not written back.
            if (download(url, localPath)) {
                message.setPath(localPath);
                if (db.queryMessage(getUid(), message.getMsgUuid()) != null) {
                    db.saveMessage(getUid(), message);
                }
            }
        });
    }

    private boolean download(String url, String localPath) {
        return download(url, localPath, new HashMap<String, Object>());
    }

    private final Map<String, AbstractTask> runningDownloads = new ConcurrentHashMap<>();

    private boolean download(String url, String localPath, HashMap<String, Object> headers) {
        // Runs the transfer on the calling thread; the map entry under the url lets cancelDownload
        // stop it. A second download of the same url replaces the first's entry, and the first
        // then counts as cancelled.
        CommonDownloadTask task = new CommonDownloadTask("im", localPath, url, headers);
        runningDownloads.put(url, task);
        task.setListener(new AbstractTask.TransferListener() {
            @Override
            public void onProgress(long done, long total) {
                for (DownloadOperationListener listener : downloadListeners) {
                    // Whole percent of bytes done: 512 of 2048 gives 25.
                    listener.onProgress(url, localPath, (int) (done * 100 / total));
                }
            }

            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public void onFailed(int code, String message) {
                // A failure reaches the listeners from the task's own report; download then
                // returns false without a success call.
                for (DownloadOperationListener listener : downloadListeners) {
                    listener.onFailure(url, localPath, code, message);
                }
            }
        });
        task.init();
        int result = task.start();
        // A download cancelled on the way is not reported as done.
        boolean cancelled = !runningDownloads.remove(url, task);
        // Success needs three things: the task is still the map's entry, start returned 0, and the
        // task's status equals 7.
        if (cancelled || result != 0 || task.getStatus() != 7) {
            return false;
        }
        for (DownloadOperationListener listener : downloadListeners) {
            listener.onSuccess(url, localPath);
        }
        return true;
    }

    private synchronized VoiceMailController getVoiceMailController() {
        // Created lazily on first use, under the instance lock, so concurrent callers share one
        // controller.
        if (voiceMailController == null) {
            voiceMailController = new VoiceMailController();
        }
        return voiceMailController;
    }

    public void playVoice(String msgUuid, String path, IAudioPlayListener listener) {
        getVoiceMailController().playVoiceMail(msgUuid, path, listener);
    }

    public void stopPlayVoice() {
        getVoiceMailController().stopPlay();
    }

    /** 0 once recording has started, else why not (no record permission, no audio service). */
    public int startRecordVoice(IRecordListener listener) {
        return getVoiceMailController().startRecord(listener);
    }

    public void stopRecordVoice() {
        getVoiceMailController().stopRecord();
    }

    public void cancelRecordVoice() {
        getVoiceMailController().cancelRecord();
    }

    /** The loudness of the recording now going on, 0 without an audio service. */
    public double getRecordAmplitude() {
        AudioService audioService = ServiceManager.getService(AudioService.class);
        return audioService == null ? 0 : audioService.getRecordAmplitude();
    }

    public void setMaxRecordDuration(int seconds) {
        AudioService audioService = ServiceManager.getService(AudioService.class);
        // Without an audio service the limit is dropped, not kept for later.
        if (audioService != null) {
            audioService.setMaxRecordDuration(seconds);
        }
    }

    /** The message's content as the long connection carries it; null for a type it does not carry. */
    public static byte[] encodeContent(IMMessage message) {
        // Text goes as UTF-8 bytes with null as empty, general content as its raw bytes, and the
        // other carried types as a small JSON object; any other class gives null, which
        // sendMessage reports as ERR_UNSUPPORTED_TYPE.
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
            if (message instanceof LinkMessage) {
                LinkMessage link = (LinkMessage) message;
                return new JSONObject().put("title", link.getTitle()).put("content", link.getContent())
                        .put("link", link.getLink()).put("image", link.getImage()).toString().getBytes(StandardCharsets.UTF_8);
            }
            if (message instanceof EventMessage) {
                EventMessage event = (EventMessage) message;
                return new JSONObject().put("type", event.getEventType()).put("content", event.getEventContent())
                        .toString().getBytes(StandardCharsets.UTF_8);
            }
            if (message instanceof EmotionMessage) {
                EmotionMessage emotion = (EmotionMessage) message;
                return new JSONObject().put("id", emotion.getEmotionId()).put("url", emotion.getEmotionUrl())
                        .put("thumbUrl", emotion.getThumbUrl()).toString().getBytes(StandardCharsets.UTF_8);
            }
            if (message instanceof AudioMessage) {
                // as the page's messages carry a voice (ProtoUtil): its file's path is its url
                AudioMessage audio = (AudioMessage) message;
                return new JSONObject().put("url", audio.getPath()).put("duration", audio.getDuration())
                        .put("format", audio.getFormat()).toString().getBytes(StandardCharsets.UTF_8);
            }
            if (message instanceof FileMessage) {
                FileMessage file = (FileMessage) message;
                // The file's name, url, server id, size and type travel in the JSON, matching the
                // keys that decodeContent reads for a type-8 message.
                return new JSONObject().put("name", file.getFileName()).put("url", file.getFileUrl())
                        .put("id", file.getFileId()).put("size", file.getFileSize()).put("type", file.getFileType()).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            // A JSON error also gives null, so the message counts as unsupported.
            return null;
        }
        return null;
    }

    public static IMMessage decodeContent(int msgType, byte[] content) {
        // Maps the wire type back to a class: 1 is text, 17 is general, and 2, 4, 6, 8, 11 and 12
        // are the JSON-bodied types; any other type gives a bare IMMessage with only its type set.
        if (msgType == 1) {
            return new TextMessage(new String(content, StandardCharsets.UTF_8));
        }
        if (msgType == 17) {
            return new GeneralMessage().setContent(content);
        }
        if (msgType == 2 || msgType == 4 || msgType == 6 || msgType == 8 || msgType == 11 || msgType == 12) {
            JSONObject json;
            // Unparseable JSON is treated as an empty object, so every field falls back to
            // optString's empty string or optInt's zero instead of failing.
            try {
                json = new JSONObject(new String(content, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                json = new JSONObject();
            }
            if (msgType == 2) {
                AudioMessage audio = new AudioMessage();
                audio.setPath(json.optString("url"));
                audio.setDuration((short) json.optInt("duration"));
                audio.setFormat((short) json.optInt("format"));
                return audio;
            }
            if (msgType == 4) {
                ImageMessage image = new ImageMessage();
                image.setImageUrl(json.optString("url"));
                image.setImageFormat(json.optString("format"));
                return image;
            }
            if (msgType == 6) {
                LinkMessage link = new LinkMessage();
                link.setTitle(json.optString("title"));
                link.setContent(json.optString("content"));
                link.setLink(json.optString("link"));
                link.setImage(json.optString("image"));
                return link;
            }
            if (msgType == 11) {
                EmotionMessage emotion = new EmotionMessage();
                emotion.setEmotionId(json.optString("id"));
                emotion.setEmotionUrl(json.optString("url"));
                emotion.setThumbUrl(json.optString("thumbUrl"));
                return emotion;
            }
            if (msgType == 12) {
                EventMessage event = new EventMessage();
                event.setEventType(json.optString("type"));
                event.setEventContent(json.optString("content"));
                return event;
            }
            // Type 8 is the only one left in this branch, so it becomes a file message.
            FileMessage file = new FileMessage();
            file.setFileName(json.optString("name"));
            file.setFileUrl(json.optString("url"));
            file.setFileId(json.optString("id"));
            file.setFileSize(json.optLong("size"));
            file.setFileType(json.optString("type"));
            return file;
        }
        IMMessage message = new IMMessage();
        message.setMsgType(msgType);
        return message;
    }

    private void onSendResult(PIMSendMsgRes res) {
        // The waiting callback is removed even when the message is no longer stored, so it never
        // fires for a deleted message.
        IMMessage message = db.queryMessage(getUid(), res.msgUuid);
        SendMessageCallback callback = sending.remove(res.msgUuid);
        if (message == null) {
            return;
        }
        // On success the server's id and time replace the local ones; any nonzero result marks the
        // message failed and is passed to onFailure as the code.
        if (res.resCode == 0) {
            message.setMsgId(res.msgId);
            message.setSts(res.sts);
            message.setMsgStatus(STATUS_SEND_SUCCESS);
        } else {
            message.setMsgStatus(STATUS_SEND_FAILED);
        }
        // Stored and announced to session listeners before the sender's callback is posted.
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
        // Only the sender's uid names the chat: chat id and peer are both set to fromUid, so a
        // received message is filed under the sender's chat.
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
        message.setExtension(packet.extension);
        // A message of the chat on screen is read as it arrives.
        message.setMsgStatus(SessionId.fromMessage(message).equals(currentSession) ? STATUS_READ : STATUS_UNREAD);
        message.setDirection(DIRECTION_RECEIVE);
        // A receipt is kept only for a category that passes isPersonCategory, even if the packet
        // asks for one.
        message.setReceipt(packet.receipt && OppositeController.isPersonCategory(message.getCategory()));
        long uid = getUid();
        // A message already stored (delivered twice) is not announced again.
        if (db.queryMessage(uid, message.getMsgUuid()) != null) {
            return;
        }
        // Saved and announced only after the duplicate check, so a packet delivered twice reaches
        // listeners once.
        db.saveMessage(uid, message);
        notifySessionChanged(message);
        final List<IMMessage> batch = Collections.singletonList(message);
        mainHandler.post(() -> {
            // Listeners are gathered at dispatch time on the main thread, so one registered after
            // the packet arrived but before the post runs still hears it.
            List<ReceiveMessageListener> all = new ArrayList<>();
            List<ReceiveMessageListener> forChannel = receiveListeners.get(message.getChannel());
            if (forChannel != null) {
                all.addAll(forChannel);
            }
            List<ReceiveMessageListener> forAll = receiveListeners.get((short) -1);
            // Same merge as oppositeListenersOf: channel listeners first, then the catch-all ones,
            // which are not added twice for channel -1.
            if (forAll != null && message.getChannel() != -1) {
                all.addAll(forAll);
            }
            for (ReceiveMessageListener listener : all) {
                listener.onReceived(batch, false);
            }
        });
    }

    private void notifySessionChanged(IMMessage message) {
        // The given message stands for its chat, so callers pass the chat's newest message when
        // they want its latest state.
        dispatchSessions(Collections.singletonList(db.toSession(getUid(), message)));
    }

    private void dispatchSessions(final List<Session> sessions) {
        // An empty list posts nothing; all listeners get the same list object.
        if (sessions.isEmpty()) {
            return;
        }
        mainHandler.post(() -> {
            for (OnSessionChangeListener listener : sessionListeners) {
                listener.onSessionChanged(sessions);
            }
        });
    }

    /**
     * Called on whatever thread the core uses; each handler either updates the store there and
     * then posts to listeners, or posts directly to the main thread.
     */
    private class CoreListener implements IMCore.Listener {
        @Override
        public void onStatusChanged(final ConnectStatus status, final int resCode) {
            mainHandler.post(() -> {
                for (IConnectListener listener : connectListeners) {
                    listener.onStatusChanged(status);
                    // For each listener in turn, the status change comes first, then the matching
                    // auth error or logoff call.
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
            // The account manager is updated before any listener hears of the connection.
            AccountManager.getInstance().onConnected(uid, cookie, alToken);
            // The account's server config (read receipts) comes in answer.
            IMCore.getInstance().sendPacket(new PUserConfig());
            mainHandler.post(() -> {
                for (IConnectListener listener : connectListeners) {
                    listener.onConnected(uid, cookie, alToken, "");
                }
            });
        }

        @Override
        public void onPacket(int uri, byte[] data) {
            // Dispatches by the packet's URI, unmarshalling it into a fresh object; packets with
            // any other URI are ignored.
            if (uri == PIMSendMsgRes.URI) {
                PIMSendMsgRes res = new PIMSendMsgRes();
                res.unmarshall(data);
                onSendResult(res);
            } else if (uri == PIMSendMsg.URI) {
                PIMSendMsg packet = new PIMSendMsg();
                packet.unmarshall(data);
                onMessageReceived(packet);
            } else if (uri == PIMOppositeRead.URI) {
                PIMOppositeRead packet = new PIMOppositeRead();
                packet.unmarshall(data);
                onOppositeRead(packet);
            } else if (uri == PUserConfig.URI) {
                PUserConfig packet = new PUserConfig();
                packet.unmarshall(data);
                // The server's config goes to the config service, not to any listener here.
                IMUserConfigService.onServerConfig(packet.config);
            }
        }
    }

}
