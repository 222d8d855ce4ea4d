package com.sankuai.saas.store.biz.daxiang.manager;

import com.sankuai.saas.biz.daxiang.module.ConnectEvent;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.connection.ConnectStatus;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The store's IM connection: signs the IM account in, remembers it for a later reconnect, and
 * publishes every connection change as a ConnectEvent (the newest one to each new subscriber).
 * The device's push token, once known, goes with each login.
 */
public class ConnectionManager implements IMClient.IConnectListener {
    private static final ConnectionManager INSTANCE = new ConnectionManager();

    private final BehaviorSubject<ConnectEvent> connectEvents = BehaviorSubject.create();
    private String account;
    private String token;
    private String poiId;
    private String poiName;
    private String pushToken;

    private ConnectionManager() {
        IMClient.getInstance().registerConnectListener(this);
    }

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void connect(String account, String token, String poiId, String poiName) {
        this.account = account;
        this.token = token;
        this.poiId = poiId;
        this.poiName = poiName;
        IMClient.getInstance().loginByPassport(account, token, pushToken);
    }

    /**
     * Keeps the push token for the next login.
     */
    public synchronized void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * Keeps the push token and signs the saved account in again with it; nothing more when no
     * account is saved.
     */
    public synchronized void login(String pushToken) {
        this.pushToken = pushToken;
        if (account != null) {
            IMClient.getInstance().loginByPassport(account, token, pushToken);
        }
    }

    /**
     * Connects again with the last account when not connected; false when there is none.
     */
    public synchronized boolean reconnectIfSaved() {
        if (isConnected() || account == null) {
            return false;
        }
        IMClient.getInstance().loginByPassport(account, token, pushToken);
        return true;
    }

    /**
     * Drops the connection but keeps the account for reconnectIfSaved.
     */
    public void disconnect() {
        IMClient.getInstance().disconnect();
    }

    /**
     * Signs out and forgets the account.
     */
    public synchronized void logout() {
        account = null;
        token = null;
        poiId = null;
        poiName = null;
        IMClient.getInstance().logout();
    }

    public boolean isConnected() {
        return IMClient.getInstance().getConnectStatus() == ConnectStatus.CONNECTED;
    }

    public long getUid() {
        return IMClient.getInstance().getUid();
    }

    public String getPoiId() {
        return poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public Observable<ConnectEvent> getConnectEvents() {
        return connectEvents.asObservable();
    }

    private void publish(ConnectStatus status, int code, String message) {
        ConnectEvent event = new ConnectEvent();
        event.timestamp = System.currentTimeMillis();
        event.status = status;
        event.code = code;
        event.message = message;
        event.reconnecting = status == ConnectStatus.CONNECTING && account != null;
        connectEvents.onNext(event);
    }

    @Override
    public void onConnected(long uid, String xmToken, String alToken, String businessInfo) {
        // CONNECTED itself is published by onStatusChanged.
    }

    @Override
    public void onStatusChanged(ConnectStatus status) {
        if (status != ConnectStatus.AUTH_FAILURE) {
            publish(status, 0, status.name());
        }
    }

    @Override
    public void onKickedOut(long code, int reason) {
        publish(ConnectStatus.KICKOFF, (int) code, "kicked out: " + reason);
    }

    @Override
    public void onLogoff(boolean isFromServer) {
    }

    @Override
    public void onAuthError(int resCode) {
        publish(ConnectStatus.AUTH_FAILURE, resCode, "auth failure");
    }
}
