/*
 * IM service behind the DaXiangService interface. init must run first: it sets up the IM SDK with
 * all channels, reads the multi-device switch from remote config, creates the connection, session
 * and notification helpers, and subscribes to logout events. login checks the current user and
 * store, fetches IM credentials from one of two endpoints, connects, then reports the device. The
 * remaining methods delegate either to ConnectionManager for connection state or to SessionManager
 * for chat lists, unread counts and user info.
 */
package com.sankuai.saas.store.biz.daxiang.services;

import android.text.TextUtils;

import com.dianping.networklog.Logan;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.biz.daxiang.module.ConnectEvent;
import com.sankuai.saas.biz.daxiang.module.IMPluginPermission;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.account.message.LogoutMessage;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.foundation.network.exception.ResponseError;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.store.biz.daxiang.Channel;
import com.sankuai.saas.store.biz.daxiang.Constants;
import com.sankuai.saas.store.biz.daxiang.IMBizConfig;
import com.sankuai.saas.store.biz.daxiang.ImPluginConfig;
import com.sankuai.saas.store.biz.daxiang.api.ImAccount;
import com.sankuai.saas.store.biz.daxiang.api.ImMultiDeviceBody;
import com.sankuai.saas.store.biz.daxiang.api.v2.Api;
import com.sankuai.saas.store.biz.daxiang.api.v2.IMAccountResp;
import com.sankuai.saas.store.biz.daxiang.manager.ConnectionManager;
import com.sankuai.saas.store.biz.daxiang.manager.SessionManager;
import com.sankuai.saas.store.biz.daxiang.ui.PushNotification;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIInfo;

import dianping.com.nvlinker.NVLinker;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Service(service = DaXiangService.class)
public class DaXiangServiceImpl extends ABundleService implements DaXiangService {
    /**
     * Remote config name and key whose boolean becomes supportMultiDevices in init.
     */
    private static final String CONFIG_NAME = "empower_common_config";
    private static final String CONFIG_KEY = "close_multi_devices";

    /**
     * Stays true until init reads the remote value; that value is sent in the login body and
     * passed to IMClient.
     */
    private boolean supportMultiDevices = true;

    /**
     * sessionManager, connectionManager and notification are only assigned in init, so any
     * delegate method called before init fails on a null field.
     */
    private SessionManager sessionManager;
    private ConnectionManager connectionManager;
    private PushNotification notification;
    /**
     * Starts with both permissions false until setIMPluginPermission replaces it.
     */
    private IMPluginPermission iMPluginPermission = new IMPluginPermission(false, false);

    @Override
    public void login() {
        login(false);
    }

    /**
     * With force false, an existing connection is kept and only the device is reported again; with
     * force true, credentials are fetched and connect runs again. It returns early, with no login,
     * when there is no user, no token, no account info, no store, or when the store is "all
     * stores".
     */
    @Override
    public void login(boolean force) {
        TrantorAccountService trantorAccountService = BundlePlatform.getService(TrantorAccountService.class);
        User user = trantorAccountService.getCurrentUser();
        if (user == null || TextUtils.isEmpty(user.token) || user.accountInfo == null) {
            return;
        }
        String poiId = trantorAccountService.getStoreId();
        // 组装请求msg
        final ImMultiDeviceBody body = new ImMultiDeviceBody();
        body.multiDeviceAccount = supportMultiDevice();
        // entityType is filled in before the store checks below; a failure to read it is only
        // logged, and the body is sent without it.
        if (poiId != null && trantorAccountService.getStoreInfo() != null){
            try {
                body.entityType = String.valueOf(trantorAccountService.getStoreInfo().getIntValue("entityType"));
            } catch (Exception e) {
                SaLogger.errorWithThrowable("DaXiangServiceImpl", "parse entityType exception", e);
            }
        }
        if (TextUtils.isEmpty(poiId) || isAllStore(poiId)) {
            // 无门店或全部门店时不登录
            return;
        }
        body.storeId = poiId;

        // Connected and not forced: the connection is reused, but the server is still told about
        // this device.
        if (isConnected() && !force) {
            reportDeviceToWm(body);
            return;
        }
        // 获取大象账号信息
        final DaXiangService service = BundlePlatform.getService(DaXiangService.class);

        Observable<ImAccount> imAccountObservable;
        // The config flag, with default true, chooses between the per-store account endpoint and
        // the older device-body endpoint.
        if (IMBizConfig.getInstance().isNewImAccountEnabled(true)) {
            long newPoiId = 0;
            try {
                // If the store id is not numeric, the failure is reported and login goes on with
                // poi id 0.
                newPoiId = Long.parseLong(poiId);
            } catch (NumberFormatException e) {
                CodeLogger.obtainMessage()
                        .setScene("IM")
                        .setModule("connect_native")
                        .setEvent("fail")
                        .setTitle("大象IM Native登录失败")
                        .setLevel(2)
                        .setType(1)
                        .setReportValue(1f)
                        .putValue("extra", e)
                        .report();
            }
            imAccountObservable = getNewIMAccountObservable(newPoiId);
        } else {
            imAccountObservable = getOldIMAccountObservable(body);
        }
        // The fetch runs on the io scheduler. A null account ends the flow without connecting;
        // otherwise it connects and then reports the device.
        imAccountObservable.subscribe(account -> {
            if (account == null) {
                return;
            }
            service.connect(account.account, account.xmToken, account.wmPoiId, account.wmPoiName);
            reportDeviceToWm(body);
        }, throwable -> {
            // Response codes accepted by suppressError end the flow silently; any other error is
            // reported as a login failure.
            if (throwable instanceof ResponseError && suppressError(((ResponseError) throwable).getCode())) {
                return;
            }
            CodeLogger.obtainMessage()
                    .setScene("IM")
                    .setModule("connect_native")
                    .setEvent("fail")
                    .setTitle("大象IM Native登录失败")
                    .setLevel(2)
                    .setType(1)
                    .setReportValue(1f)
                    .putValue("extra", throwable)
                    .report();
        });
    }

    /**
     * Maps the response to an ImAccount that has only account and xmToken set, so wmPoiId and
     * wmPoiName stay null when passed to connect.
     */
    private Observable<ImAccount> getNewIMAccountObservable(long poiId) {
        return BundlePlatform.getService(ApiService.class)
                .getApi("https://account-service.example", Api.class)
                .getImAccount(poiId)
                .flatMap(imAccountResp -> {
                    ImAccount account = new ImAccount();
                    account.account = imAccountResp.account;
                    account.xmToken = imAccountResp.xmToken;
                    return Observable.just(account);
                })
                .onErrorReturn(throwable -> {
                    CodeLogger.obtainMessage()
                            .setScene("qnh")
                            .setModule("im")
                            .setEvent("fetch_im_account")
                            .setTitle("大象IM 获取大象账号信息")
                            .setLevel(2)
                            .setType(1)
                            .setReportValue(1f)
                            .putValue("extra", throwable)
                            .report();
                    return null;
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * The older path sends the whole multi-device body and returns the ImAccount directly, with
     * its store id and name fields as the server fills them.
     */
    private Observable<ImAccount> getOldIMAccountObservable(ImMultiDeviceBody body) {
        return BundlePlatform.getService(ApiService.class)
                .getApi("https://device-service.example", com.sankuai.saas.store.biz.daxiang.api.Api.class)
                .getWmPoiXmAccount(body)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Logs out through the connection manager and stops the push notification listener that
     * connect registered.
     */
    @Override
    public void logoff() {
        connectionManager.logout();
        notification.unregisterListener();
    }

    /**
     * Fire-and-forget: the call runs on io and its result is observed on the main thread. Errors
     * are reported unless suppressed, then replaced with an empty stream, so subscribe() with no
     * error handler never receives one.
     */
    private void reportDeviceToWm(ImMultiDeviceBody body) {
        BundlePlatform.getService(ApiService.class)
                .getApi("https://device-service.example", com.sankuai.saas.store.biz.daxiang.api.Api.class)
                .reportDeviceToWm(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    if (throwable instanceof ResponseError && suppressError(((ResponseError) throwable).getCode())) {
                        return;
                    }
                    CodeLogger.obtainMessage()
                            .setScene("IM")
                            .setModule("report_im_device_native")
                            .setEvent("fail")
                            .setLevel(2)
                            .setType(1)
                            .setReportValue(1f)
                            .putValue("extra", throwable)
                            .report();
                })
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    /**
     * True only for codes 401 and 402; both login and device reporting skip their failure logs for
     * these codes.
     */
    private boolean suppressError(int i) {
        return i == 401 || i == 402;
    }

    /**
     * Initializes the SDK with channel -1, then loads the known channels and registers their ids
     * with IMClient. The SDK must be initialized before the channels are set.
     */
    private void initSdkWithMultiChannel() {
        IMKit.getInstance().init(SaContext.getContext(), Constants.defaultMessageType, (short) -1, SaContext.getEffectiveVersionName(), getEnvType());
        Channel.loadChannels();
        IMClient.getInstance().setChannels(Channel.getChannelIds());
    }

    private void initSdkWithDefault() {
        IMKit.getInstance().init(SaContext.getContext(), Constants.defaultMessageType, Constants.defaultImChannelId, SaContext.getEffectiveVersionName(), getEnvType());
    }

    /**
     * Only beta builds let IMKit pick the environment, falling back to release; every other build
     * uses release.
     */
    private EnvType getEnvType() {
        return SaContext.isBeta() ? IMKit.getEnvType(SaContext.getContext(), EnvType.ENV_RELEASE) : EnvType.ENV_RELEASE;
    }

    /**
     * The account service returns a string flag. "1" means all stores. "-1" means the flag is
     * undecided, so a store id with a comma is treated as all stores: for example, "12,34" gives
     * true and "12" gives false. Any other value gives false.
     */
    private boolean isAllStore(String storeId) {
        TrantorAccountService accountService = BundlePlatform.getService(TrantorAccountService.class);
        String temp = accountService.isAllStore();
        if (temp.equalsIgnoreCase("-1")) {
            return !TextUtils.isEmpty(storeId) && storeId.contains(",");
        } else {
            return temp.equalsIgnoreCase("1");
        }
    }

    /**
     * The order matters: the SDK and channels come first, then the multi-device flag is read and
     * passed to IMClient, then the helpers are created. EventBus registration comes last, so a
     * logout event cannot reach a null connectionManager.
     */
    public void init() {
        initSdkWithMultiChannel();
        supportMultiDevices = BundlePlatform.getService(HornService.class).getBoolean(CONFIG_NAME, CONFIG_KEY, true);
        ImPluginConfig.getInstance().loadConfig();//im扩展配置
        IMClient.getInstance().setSupportMultiDevices(supportMultiDevices);
        connectionManager = ConnectionManager.getInstance();
        sessionManager = new SessionManager();
        notification = new PushNotification();
        fixIMLogan();
        EventBus.getDefault().register(this);
    }

    /**
     * The notification listener is registered after connecting; disconnect and logoff unregister
     * it.
     */
    @Override
    public void connect(String account, String token, String poiId, String poiName) {
        connectionManager.connect(account, token, poiId, poiName);
        notification.registerListener();
    }

    /**
     * Unlike logoff, this calls disconnect rather than logout on the connection manager; both also
     * stop notifications.
     */
    @Override
    public void disconnect() {
        connectionManager.disconnect();
        notification.unregisterListener();
    }

    @Override
    public boolean isConnected() {
        return connectionManager.isConnected();
    }

    @Override
    public Observable<ConnectEvent> observeConnection() {
        return connectionManager.getConnectEvents();
    }

    @Override
    public Observable<List<UIChatlistInfo>> getAllSession() {
        return sessionManager.chatListObservable();
    }

    @Override
    public void startSession(long peerUid, long peerAppId, int category, short channelId, short businessId, String matchQuery, boolean hideBtn) {
        sessionManager.openChat(peerUid, peerAppId, category, channelId, businessId, matchQuery, hideBtn);
    }

    @Override
    public Observable<Integer> getUnreadCount() {
        return sessionManager.countUnread();
    }

    @Override
    public Observable<Integer> getUnreadSessionCount() {
        return sessionManager.unreadTotalObservable();
    }

    @Override
    public Observable<List<Session>> observeSessionChange() {
        return sessionManager.sessionChanges();
    }

    @Override
    public long queryCurrentUid() {
        return connectionManager.getUid();
    }

    @Override
    public Observable<UIInfo> queryUserInfo(long subSid, short appId, short channelId) {
        return sessionManager.sessionInfoObservable(subSid, appId, channelId);
    }

    /**
     * Returns the value read from remote config in init, or true if init has not run.
     */
    @Override
    public boolean supportMultiDevice() {
        return supportMultiDevices;
    }

    @Override
    public IMPluginPermission getIMPluginPermission() {
        return iMPluginPermission;
    }

    @Override
    public void setIMPluginPermission(IMPluginPermission iMPluginPermission) {
        this.iMPluginPermission = iMPluginPermission;
    }

    /**
     * Requires init to have run, since notification is created there.
     */
    @Override
    public void setEnableNotification(boolean enable) {
        notification.setEnabled(enable);
    }

    /**
     * Delivered by EventBus once init has registered this service. It only logs out the
     * connection; it does not unregister the notification listener.
     */
    @Subscribe
    public void onReceiveLogoutMsg(LogoutMessage event) {
        connectionManager.logout();
    }

    /**
     * Initializes the Logan log SDK with this app's context, version and build info. Its linker
     * supplies the device uuid, which is reported if empty, as the union id and a fixed "-1" as
     * the city id.
     */
    private void fixIMLogan() {
        Logan.init(SaContext.getContext(), SaContext.getVersionCode(), SaContext.getBuildType(), SaContext.getEffectiveVersionName(), new NVLinker.ILikner() {
            @Override
            public String getUnionID() {
                return SaContext.getUuidAndReportIfEmpty();
            }

            @Override
            public String getCityID() {
                return "-1";
            }
        });
    }

}
