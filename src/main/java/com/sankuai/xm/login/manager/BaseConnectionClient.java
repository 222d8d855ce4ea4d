/*
 * Client-facing connection API that passes almost every call straight to the IMCore singleton. It
 * holds no state of its own, so any number of subclasses see the same connection, credentials and
 * listener lists. Two calls take another route: service lookup goes to ServiceManager and the
 * login uid comes from AccountManager. The ConnectionListener callbacks are empty, so subclasses
 * override only the events they handle, and the BaseInit dependency list names IMCore so that this
 * component is tied to it.
 */
package com.sankuai.xm.login.manager;

import com.sankuai.xm.IMCore;
import com.sankuai.xm.base.AuthInfo;
import com.sankuai.xm.base.event.StampListener;
import com.sankuai.xm.base.init.BaseInit;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.service.ServiceNotAvailableException;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.login.beans.AuthResult;
import com.sankuai.xm.network.setting.EnvType;

import java.util.List;

/**
 * 客户端连接的基本功能，连接相关接口均委托给 IMCore
 */
public abstract class BaseConnectionClient extends BaseInit implements ConnectionListener {
    public long getSessionValue(long sessionId) {
        return IMCore.getInstance().getSessionValue(sessionId);
    }

    public boolean isReady() {
        return IMCore.getInstance().isReady();
    }

    public void resetConnection() {
        IMCore.getInstance().resetConnection();
    }

    public void updateCredentials(long uid, String token) {
        IMCore.getInstance().updateCredentials(uid, token);
    }

    /**
     * Without a parent, the null is passed down to BaseInit through the other constructor.
     */
    protected BaseConnectionClient() {
        this(null);
    }

    /**
     * Passes the fixed value 2 and the optional parent to BaseInit.
     */
    protected BaseConnectionClient(BaseInit parent) {
        super(2, parent);
    }

    public void updateAccount(String username, String passId) {
        IMCore.getInstance().updateAccount(username, passId);
    }

    public void reset() {
        IMCore.getInstance().reset();
    }

    public AuthInfo getAuthInfo() {
        return IMCore.getInstance().getAuthInfo();
    }

    public EnvType getEnvType() {
        return IMCore.getInstance().getEnvType();
    }

    @Deprecated
    public long getLastLoginTime() {
        return IMCore.getInstance().getLastLoginTime();
    }

    /**
     * Resolved through ServiceManager.requireService rather than IMCore; the checked exception
     * reaches the caller when the service is not available.
     */
    public <S> S getService(Class<S> serviceClass)
            throws ServiceNotAvailableException {
        return ServiceManager.requireService(serviceClass);
    }

    public int getConnectionState() {
        return IMCore.getInstance().getConnectionState();
    }

    /**
     * Reads the uid from AccountManager, not from IMCore's auth info, so the two sources can be
     * queried separately.
     */
    public long getLoginUid() {
        return AccountManager.getInstance().getUid();
    }

    public boolean isAuthenticated() {
        return IMCore.getInstance().isAuthenticated();
    }

    public boolean isLoggingIn() {
        return IMCore.getInstance().isLoggingIn();
    }

    public boolean isNetworkAvailable() {
        return IMCore.getInstance().isNetworkAvailable();
    }

    public boolean isReconnecting() {
        return IMCore.getInstance().isReconnecting();
    }

    public boolean isPaused() {
        return IMCore.getInstance().isPaused();
    }

    /**
     * Returns true regardless of what IMCore does, so the result says nothing about whether a
     * heartbeat actually started.
     */
    public boolean startHeartbeat() {
        IMCore.getInstance().startHeartbeat();
        return true;
    }

    public void suspend() {
        IMCore.getInstance().suspend();
    }

    /**
     * This callback and the other ConnectionListener ones in this class do nothing by default;
     * subclasses override the ones they need.
     */
    @Override
    public void onDataReceived(int appId, byte[] tlvData) {
        // not to do
    }

    public void resume() {
        IMCore.getInstance().resume();
    }

    public void release() {
        IMCore.getInstance().release();
    }

    @Override
    public void onSessionEvent(long sessionId, int event) {
        // not to do
    }

    public void addConnectionListener(IConnectionListener listener) {
        IMCore.getInstance().addConnectionListener(listener);
    }

    @Override
    public void onConnectStatusChanged(int status) {
        // not to do
    }

    public void addStampListener(StampListener listener) {
        IMCore.getInstance().addStampListener(listener);
    }

    @Override
    public void onNetworkChanged(boolean newState) {
        // not to do
    }

    @Deprecated
    public void addTokenListener(TokenListener tokenListener) {
        IMCore.getInstance().addTokenListener(tokenListener);
    }

    /**
     * The three send methods differ only in which IMCore entry they use: one adds a protocol id,
     * one sends raw bytes, and one carries a secure flag.
     */
    public void sendPacket(short protocolId, byte[] pBN) {
        IMCore.getInstance().sendPacket(protocolId, pBN);
    }

    public void sendData(byte[] pBN) {
        IMCore.getInstance().sendData(pBN);
    }

    public void sendEncrypted(byte[] pBN, boolean secure) {
        IMCore.getInstance().sendEncrypted(pBN, secure);
    }

    @Override
    public void onAuthResult(AuthResult auth) {
        // not to do
    }

    /**
     * The int result comes unchanged from IMCore; this class does not interpret it.
     */
    public int updateAutoReconnect(boolean reconnect) {
        return IMCore.getInstance().updateAutoReconnect(reconnect);
    }

    /**
     * IMCore is the sole entry in this component's BaseInit dependency list.
     */
    @Override
    protected List<BaseInit> getDependencies() {
        return CollectionUtils.asList(new BaseInit[]{IMCore.getInstance()});
    }

    @Override
    public void onStatusCode(int code) {
        // not to do
    }

    public void setPlatform(short platform) {
        IMCore.getInstance().setPlatform(platform);
    }

    public void setEnvType(EnvType envType) {
        IMCore.getInstance().setEnvType(envType);
    }

    public void setAppKey(String appKey) {
        IMCore.getInstance().setAppKey(appKey);
    }

    public void setAppCredentials(String appKey, String appSecret) {
        IMCore.getInstance().setAppCredentials(appKey, appSecret);
    }

    @Deprecated
    public void addQuickDetectListener(ConnectionManager.QuickDetectListener quickDetectListener) {
        IMCore.getInstance().addQuickDetectListener(quickDetectListener);
    }

    public void removeConnectionListener(IConnectionListener connectionListener) {
        IMCore.getInstance().removeConnectionListener(connectionListener);
    }

    public void removeStampListener(StampListener stampListener) {
        IMCore.getInstance().removeStampListener(stampListener);
    }

    /**
     * Like updateAutoReconnect, it returns IMCore's int result as is.
     */
    public int setHeartbeatEnabled(boolean enable) {
        return IMCore.getInstance().setHeartbeatEnabled(enable);
    }

    @Deprecated
    public void removeTokenListener(TokenListener tokenListener) {
        IMCore.getInstance().removeTokenListener(tokenListener);
    }

    @Deprecated
    public void setTimeout(long timeout) {
        IMCore.getInstance().setTimeout(timeout);
    }

    public interface LocalDidChangeListener {
        void onLocalDidChanged(final String oldDid, final String newDid);
    }

    /**
     * The listener type taken by the deprecated add and remove token listener methods above.
     */
    public interface TokenListener {
        void onTokenChanged(String token);
    }
}
