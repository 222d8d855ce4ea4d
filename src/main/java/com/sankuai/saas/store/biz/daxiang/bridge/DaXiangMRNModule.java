/*
 * Exposes an IM service to React Native JavaScript as a native module. Most methods look up
 * DaXiangService through BundlePlatform, turn the JS arguments into typed parameters, and settle
 * the caller's Promise from an RxJava pipeline. Parse or lookup exceptions thrown inside that
 * pipeline reach onError and reject the promise. Two reference-counted listeners, for login status
 * and for the chat list, each share one subscription and push events to JS through
 * RCTDeviceEventEmitter, so start and remove calls have to be paired. The coupon and merchandise
 * senders serialize payloads with Gson, send them through IMUIManager, and report the outcome on
 * MTUISDK_SEND_MESSAGE_STATUS_CHANGE.
 */
package com.sankuai.saas.store.biz.daxiang.bridge;

import android.app.Activity;
import android.os.Build;
import android.util.SparseIntArray;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.biz.daxiang.module.ConnectEvent;
import com.sankuai.saas.biz.daxiang.module.IMPluginPermission;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;
import com.sankuai.saas.store.biz.daxiang.IMBizConfig;
import com.sankuai.saas.store.biz.daxiang.Utils;
import com.sankuai.saas.store.biz.daxiang.model.GeneralCouponMsg;
import com.sankuai.saas.store.biz.daxiang.model.MerchandiseMsg;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.util.IMKitMessageUtils;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

@ReactModule(name = DaXiangMRNModule.MODULE_NAME)
public class DaXiangMRNModule extends ReactContextBaseJavaModule {

    /**
     * getName returns this value, and JavaScript reaches the module under it.
     */
    public static final String MODULE_NAME = "im";

    /**
     * Emitted with a map holding the mapped status code each time the connection status changes
     * while at least one login listener is registered.
     */
    public final static String LOGIN_STATUS_NOTIFICATION = "com.meituan.dx.loginStatusChange";

    /**
     * Emitted with a null payload on each session change, so a listener has to call getChatList to
     * read the new list.
     */
    public final static String CHAT_LIST_NOTIFICATION = "com.meituan.dx.chatListChangeNotification";

    //发送消息状态回调
    public final static String MTUISDK_SEND_MESSAGE_STATUS_CHANGE = "MTUISDK_SEND_MESSAGE_STATUS_CHANGE";

    /**
     * Keys are ConnectStatus ordinals and values are the codes sent to JS. AUTH_FAILURE and LOGOFF
     * share the same code. A status that is not put here reads as -1 in loginEventToJs and is
     * never emitted.
     */
    private static final SparseIntArray LOGIN_STATUS_MAP;

    static {
        LOGIN_STATUS_MAP = new android.util.SparseIntArray();
        LOGIN_STATUS_MAP.put(ConnectStatus.AUTH_FAILURE.ordinal(), 7);
        LOGIN_STATUS_MAP.put(ConnectStatus.DISCONNECTED.ordinal(), 6);
        LOGIN_STATUS_MAP.put(ConnectStatus.CONNECTED.ordinal(), 1);
        LOGIN_STATUS_MAP.put(ConnectStatus.KICKOFF.ordinal(), 3);
        LOGIN_STATUS_MAP.put(ConnectStatus.LOGOFF.ordinal(), 7);
    }

    /**
     * The single live subscription behind LOGIN_STATUS_NOTIFICATION, or null when no login
     * listener is active.
     */
    private Subscription loginSubscribe;

    /**
     * Counts startLoginListen calls that have no matching removeLoginListen yet. It changes only
     * inside the synchronized start and remove methods.
     */
    private volatile int loginRef = 0;

    /**
     * The single live subscription behind CHAT_LIST_NOTIFICATION, or null when no chat listener is
     * active.
     */
    private Subscription listSubscribe;

    /**
     * Counts startChatListen calls that have no matching removeChatListen yet. It is guarded the
     * same way as loginRef.
     */
    private volatile int listRef = 0;

    public DaXiangMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }



    /**
     * Looks up the JS code for the event's status with -1 as the default and returns null for
     * unmapped statuses. The filter in startLoginListen then drops that null, so JS never receives
     * a map without a status.
     */
    private WritableMap loginEventToJs(ConnectEvent connect) {
        WritableMap map = Arguments.createMap();
        int status = LOGIN_STATUS_MAP.get(connect.status.ordinal(), -1);
        if (status != -1) {
            map.putInt("status", status);
            return map;
        }
        return null;
    }

    /**
     * Holds the four login arguments that are passed straight to DaXiangService.connect.
     */
    private static class ConnectParams {

        private String account;

        private String token;

        private String poiId;

        private String poiName;

        /**
         * Each key must be present or an IllegalArgumentException is thrown. Only presence is
         * checked, so a key whose value is null still passes.
         */
        private static ConnectParams fromReadableMap(ReadableMap readableMap) {
            ConnectParams params = new ConnectParams();
            if (!readableMap.hasKey("account")) {
                throw new IllegalArgumentException("account is null");
            }
            params.account = readableMap.getString("account");

            if (!readableMap.hasKey("token")) {
                throw new IllegalArgumentException("token is null");
            }
            params.token = readableMap.getString("token");

            if (!readableMap.hasKey("poiId")) {
                throw new IllegalArgumentException("token is null");
            }
            params.poiId = readableMap.getString("poiId");

            if (!readableMap.hasKey("poiName")) {
                throw new IllegalArgumentException("token is null");
            }
            params.poiName = readableMap.getString("poiName");
            return params;
        }
    }

    /**
     * Holds the account-lookup arguments. JS sends them as strings, and they are parsed into
     * numeric types here.
     */
    private static class QueryParams {

        private long accountId;

        private short channel;

        private short category;

        /**
         * Non-numeric text throws NumberFormatException. A channel or category outside the short
         * range, such as "40000", also throws. Inside queryAccountInfo either exception becomes a
         * rejection.
         */
        private static QueryParams fromReadableMap(ReadableMap readableMap) {
            QueryParams queryParams = new QueryParams();
            if (!readableMap.hasKey("accountId")) {
                throw new IllegalArgumentException("accountId is null");
            }
            queryParams.accountId = Long.parseLong(readableMap.getString("accountId"));

            if (!readableMap.hasKey("channel")) {
                throw new IllegalArgumentException("channel is null");
            }
            queryParams.channel = Short.parseShort(readableMap.getString("channel"));

            if (!readableMap.hasKey("category")) {
                throw new IllegalArgumentException("category is null");
            }
            queryParams.category = Short.parseShort(readableMap.getString("category"));

            return queryParams;
        }
    }

    /**
     * Holds the chat-opening arguments. Numeric values arrive as strings and the app id is read
     * from the lowercase key "appid".
     */
    private static class ChatParams {

        private long chatId;

        private long uid;

        private int category;

        private short appId;

        private short channel;

        private String title;

        private String chatPageConfig;

        /**
         * Every key except chatPageConfig is required. For example,
         * {"appid":"1","chatId":"100","uid":"200","category":"1","channel":"0","title":"t"} parses
         * fully and leaves chatPageConfig null.
         */
        private static ChatParams fromReadableMap(ReadableMap map) {
            ChatParams chatParams = new ChatParams();
            if (!map.hasKey("appid")) {
                throw new IllegalArgumentException("appid is null");
            }
            chatParams.appId = Short.parseShort(map.getString("appid"));

            if (!map.hasKey("chatId")) {
                throw new IllegalArgumentException("chatId is null");
            }
            chatParams.chatId = Long.parseLong(map.getString("chatId"));

            if (!map.hasKey("uid")) {
                throw new IllegalArgumentException("uid is null");
            }
            chatParams.uid = Long.parseLong(map.getString("uid"));

            if (!map.hasKey("category")) {
                throw new IllegalArgumentException("category is null");
            }
            chatParams.category = Integer.parseInt(map.getString("category"));

            if (!map.hasKey("channel")) {
                throw new IllegalArgumentException("channel is null");
            }
            chatParams.channel = Short.parseShort(map.getString("channel"));

            if (!map.hasKey("title")) {
                throw new IllegalArgumentException("title is null");
            }
            chatParams.title = map.getString("title");

            if (map.hasKey("chatPageConfig")) {
                chatParams.chatPageConfig = map.getString("chatPageConfig");
            }

            return chatParams;
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Maps only the name and the avatar, and renames avatarUrl to the JS key avatarURL.
     */
    private WritableMap UIInfoToJs(UIInfo uiInfo) {
        WritableMap map = Arguments.createMap();
        map.putString("name", uiInfo.name);
        map.putString("avatarURL", uiInfo.avatarUrl);
        return map;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private WritableArray sessionListToJs(List<UIChatlistInfo> list) {
        WritableArray array = Arguments.createArray();
        for (UIChatlistInfo session : list) {
            WritableMap map = Arguments.createMap();
            map.putString("messageOverview", session.messageSummary);
            map.putString("chatID", session.chatId + "");
            map.putString("extension", session.extension + "");
            map.putString("channel", session.channel + "");
            map.putString("peerAppId", session.peerAppId + "");
            map.putString("unreadCount", session.sessionType + "");
            map.putString("type", session.msgType + "");
            if (session.lastMessage != null) {
                map.putString("category", session.lastMessage.getCategory() + "");
                map.putString("peerUid", session.lastMessage.getPeerUid() + "");
            }
            map.putString("stamp", session.serverTime + "");
            map.putString("sender", session.fromUid + "");
            map.putInt("direction", session.lastMessage != null ? session.lastMessage.getDirection() : 0);
            // Only sessions whose msgType equals 0x11 and that have a last message get a "data"
            // field, which holds the last message's content re-serialized as a JSON object string.
            if (session.msgType == 0x11 && session.lastMessage != null) {
                GeneralMessage generalMessage = (GeneralMessage) session.lastMessage;
                try {

                    // If the content does not parse to a JSONObject (for example a JSON array,
                    // which fails the cast), the catch below leaves "data" out instead of failing
                    // the whole list.
                    String product = ((JSONObject) JSON.parse(generalMessage.getContent())).toJSONString();
                    map.putString("data", product);
                } catch (Throwable t) {
                    // 解析失败时不带 data 字段
                }
            }
            array.pushMap(map);
        }
        return array;
    }

    @ReactMethod
    public void startChat(ReadableMap readableMap, Promise promise) {
        Observable.fromCallable(() -> {
                    Preconditions.requireNonNull(readableMap);
                    Preconditions.requireNonNull(promise);
                    return ChatParams.fromReadableMap(readableMap);

                })
                .flatMap((Func1<ChatParams, Observable<Integer>>) chatParams -> {
                    // The new-IM path opens the chat by routing a URI built from the parameters,
                    // and the category is not part of that URI. The other path starts the session
                    // synchronously and emits a placeholder 1 so the stream completes.
                    if (Utils.isNewImEnabled()) {
                        Activity activity = getCurrentActivity();
                        // With no foreground activity this throws inside flatMap, which rejects
                        // the promise.
                        Objects.requireNonNull(activity);
                        return BundlePlatform.routeObservable(activity, Utils.buildChatlistUri(chatParams.chatId, chatParams.uid, chatParams.appId, chatParams.channel, chatParams.title, chatParams.chatPageConfig));
                    } else {
                        BundlePlatform.getService(DaXiangService.class).startSession(chatParams.chatId, chatParams.uid, chatParams.category, chatParams.appId, chatParams.channel, chatParams.title, false);
                        return Observable.just(1);
                    }
                })
                .subscribe(new Subscriber<Integer>() {

                    @Override
                    public void onCompleted() {
                        promise.resolve(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        promise.reject(e);
                    }

                    @Override
                    public void onNext(Integer r) {

                    }
                });
    }

    @ReactMethod
    public void login(ReadableMap readableMap, Promise promise) {
        Observable.fromCallable(() -> {
                    Preconditions.requireNonNull(readableMap);
                    return BundlePlatform.getService(DaXiangService.class);
                })
                .doOnNext((service) -> {
                    // Parsing happens after the service lookup. A missing key therefore throws
                    // here, skips onNext and rejects through onError.
                    ConnectParams params = ConnectParams.fromReadableMap(readableMap);
                    service.connect(params.account, params.token, params.poiId, params.poiName);
                })
                .subscribe(new Subscriber<DaXiangService>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != promise) {
                            promise.reject(e);
                        }
                    }

                    @Override
                    public void onNext(DaXiangService service) {
                        if (null != promise) {
                            promise.resolve(true);
                        }
                    }
                });
    }

    @ReactMethod
    public void logoff(Promise promise) {
        Observable
                .fromCallable(() -> BundlePlatform.getService(DaXiangService.class))
                .doOnNext(DaXiangService::disconnect)
                .subscribe(new Subscriber<DaXiangService>() {
                    @Override
                    public void onCompleted() {
                        if (promise != null) {
                            promise.resolve(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (promise != null) {
                            promise.reject(e);
                        }
                    }

                    @Override
                    public void onNext(DaXiangService s) {

                    }
                });
    }

    @ReactMethod
    public void queryAccountInfo(ReadableMap readableMap, Promise promise) {
        Observable.fromCallable(() -> {
                    Preconditions.requireNonNull(readableMap);
                    Preconditions.requireNonNull(promise);
                    return QueryParams.fromReadableMap(readableMap);
                })
                .flatMap((Func1<QueryParams, rx.Observable<UIInfo>>)
                        params -> BundlePlatform.getService(DaXiangService.class).queryUserInfo(params.accountId, params.category, params.channel))
                .map((Func1<UIInfo, WritableMap>) this::UIInfoToJs)
                .subscribe(new Subscriber<WritableMap>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        promise.reject(e);
                    }

                    @Override
                    public void onNext(WritableMap uiInfo) {
                        promise.resolve(uiInfo);
                    }
                });
    }

    @ReactMethod
    public synchronized void startLoginListen(Promise promise) {
        ++loginRef;
        // The null check also stops a second subscription from being created while one already
        // exists.
        if (loginRef == 1 && loginSubscribe == null) {
            loginSubscribe = BundlePlatform
                    .getService(DaXiangService.class)
                    .observeConnection()
                    .map(this::loginEventToJs)
                    .filter(com.sankuai.saas.common.util.Utils::isNotNull)
                    .subscribe(loginStatus -> {
                        getReactApplicationContext()
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(LOGIN_STATUS_NOTIFICATION, loginStatus);
                    });
        }
        if (promise != null) {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public synchronized void removeLoginListen(Promise promise) {
        --loginRef;
        if (loginRef == 0) {
            if (loginSubscribe != null && !loginSubscribe.isUnsubscribed()) {
                loginSubscribe.unsubscribe();
                loginSubscribe = null;
            }
        }
        if (promise != null) {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public synchronized void startChatListen(Promise promise) {
        ++listRef;
        if (listRef == 1 && listSubscribe == null) {
            listSubscribe = BundlePlatform.getService(DaXiangService.class)
                    .observeSessionChange()
                    .subscribe(list -> {
                        getReactApplicationContext()
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(CHAT_LIST_NOTIFICATION, null);
                    });
        }
        if (promise != null) {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void getChatList(Promise promise) {
        Observable.defer(() -> BundlePlatform.getService(DaXiangService.class).getAllSession())
                .map(this::sessionListToJs)
                .subscribe(new Subscriber<WritableArray>() {

                    @Override
                    public void onNext(WritableArray data) {
                        if (promise != null) {
                            promise.resolve(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (promise != null) {
                            promise.reject(e);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    @ReactMethod
    public synchronized void removeChatListen(Promise promise) {
        --listRef;
        if (listRef == 0) {
            if (listSubscribe != null && !listSubscribe.isUnsubscribed()) {
                listSubscribe.unsubscribe();
                listSubscribe = null;
            }
        }
        if (promise != null) {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void getCurrentDXUid(Promise promise) {
        Observable
                .fromCallable(() -> BundlePlatform.getService(DaXiangService.class))
                .map(DaXiangService::queryCurrentUid)
                .subscribe(new Subscriber<Long>() {

                    @Override
                    public void onNext(Long o) {
                        if (promise != null) {
                            promise.resolve(o);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (promise != null) {
                            promise.reject(e);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    @ReactMethod
    public void getUnReadMessageCount(Promise promise) {
        Observable
                .defer(() -> BundlePlatform.getService(DaXiangService.class).getUnreadCount())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (promise != null) {
                            promise.reject(e);
                        }
                    }

                    @Override
                    public void onNext(Integer unReadCount) {
                        if (promise != null) {
                            promise.resolve(unReadCount);
                        }
                    }
                });
    }

    @ReactMethod
    public void isDXLogin(Promise promise) {
        Observable
                .fromCallable(() -> BundlePlatform.getService(DaXiangService.class))
                .map(DaXiangService::isConnected)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (promise != null) {
                            promise.reject(e);
                        }
                    }

                    @Override
                    public void onNext(Boolean status) {
                        if (promise != null) {
                            promise.resolve(status);
                        }
                    }
                });
    }

    @ReactMethod
    public void leaveChatList(Promise promise) {
        DaXiangService daXiangService = BundlePlatform.getService(DaXiangService.class);
        //这里恢复通知
        daXiangService.setEnableNotification(true);

        if (promise != null) {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void intoChatList(Promise promise) {
        DaXiangService daXiangService = BundlePlatform.getService(DaXiangService.class);
        //这里禁止通知
        daXiangService.setEnableNotification(false);

        if (promise != null) {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void getIMBizConfig(ReadableMap readableMap, Promise promise) {
        if (promise != null) {
            boolean useLatestConfig = false;
            // 判断是否传入 useLatestConfig 字段
            if (readableMap != null && readableMap.hasKey("useLatestConfig")) {
                useLatestConfig = readableMap.getBoolean("useLatestConfig");
            }

            // 根据是否传入 useLatestConfig 字段获取对应的 Config 实例
            IMBizConfig.Config config = IMBizConfig.getInstance().getConfig(useLatestConfig);

            // mrn 传递
            WritableMap writableMap = Arguments.createMap();
            writableMap.putBoolean("enableNewOrderDetailEntry", config.enableNewOrderDetailEntry);
            writableMap.putBoolean("enableImUserOptimization", config.enableImUserOptimization);
            writableMap.putBoolean("enableNewImAccount", config.enableNewImAccount);
            writableMap.putBoolean("hideVideoPlugin", config.hideVideoPlugin);

            promise.resolve(writableMap);
        }
    }

    /**
     * 配置优惠券和商品插件入口是否可用
     */
    @ReactMethod
    public void configIMPluginEntryPermission(ReadableMap readableMap, Promise promise) {
        // A missing key, or a failure in the service lookup, is logged and swallowed. The promise
        // resolves with an empty string whether or not the permission was applied.
        try {
            boolean couponPermission = readableMap.getBoolean("hasCouponPermission");
            boolean merChandisePermission = readableMap.getBoolean("hasMerchandisePermission");
            DaXiangService daXiangService = BundlePlatform.getService(DaXiangService.class);
            IMPluginPermission imPluginPermission = new IMPluginPermission(couponPermission, merChandisePermission);
            daXiangService.setIMPluginPermission(imPluginPermission);
        } catch (Exception e) {
            SaLogger.errorWithThrowable(DaXiangMRNModule.class.getSimpleName(), "configIMPluginEntryPermission exception", e);
        }
        promise.resolve("");
    }

    @ReactMethod
    public void sendCouponMessage(ReadableMap readableMap, Promise promise) {
        boolean isSendSuccess = false;
        try {

            ReadableArray messages = readableMap.getArray("messages");
            // For example, an empty array or two coupons skips sending and rejects with
            // EMPTY_DATA.
            if (messages != null && messages.size() == 1) {
                ReadableMap map = messages.getMap(0);
                GeneralCouponMsg.Coupon couponItem = GeneralCouponMsg.Coupon.fromReadableMap(map);
                if (couponItem != null) {
                    GeneralCouponMsg couponMsg = new GeneralCouponMsg();
                    couponMsg.data = couponItem;
                    // The coupon is wrapped in GeneralCouponMsg, serialized with Gson, and passed
                    // as bytes together with the fixed type value 104.
                    GeneralMessage generalMessage = IMKitMessageUtils.createGeneralMessage(new Gson().toJson(couponMsg).getBytes(), 104);
                    int code = IMUIManager.getInstance().sendMessage(generalMessage, false);
                    if (code == 0) isSendSuccess = true;
                    promise.resolve(code);
                } else {
                    promise.reject("EMPTY_DATA", "Data error");
                }
            } else {
                promise.reject("EMPTY_DATA", "Data error");
            }
            // On every path that throws nothing, the status event fires after the promise settles
            // and carries false unless a send returned 0.
            Map<String, Object> hashMap = Collections.singletonMap("isSendSuccess", isSendSuccess);
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(MTUISDK_SEND_MESSAGE_STATUS_CHANGE, Arguments.makeNativeMap(hashMap));
        } catch (Exception e) {
            // On an exception the method logs, emits the current success flag, and then rejects
            // with EMPTY_DATA.
            SaLogger.errorWithThrowable(DaXiangMRNModule.class.getSimpleName(), "sendCouponMessage exception", e);
            Map<String, Object> hashMap = Collections.singletonMap("isSendSuccess", isSendSuccess);
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(MTUISDK_SEND_MESSAGE_STATUS_CHANGE, Arguments.makeNativeMap(hashMap));
            promise.reject("EMPTY_DATA", e);
        }
    }

    @ReactMethod
    public void sendMerchandiseMessage(ReadableMap readableMap, Promise promise) {
        boolean isSendSuccess = false;
        try {

            ReadableArray messages = readableMap.getArray("messages");
            List<MerchandiseMsg.SpuInfo> spuInfoList = new ArrayList<>();
            // A missing "messages" array makes size() throw here, which lands in the catch below.
            for (int i = 0; i < messages.size(); i++) {
                ReadableMap map = messages.getMap(i);
                MerchandiseMsg.SpuInfo spuItem = MerchandiseMsg.SpuInfo.fromReadableMap(map);
                if (spuItem != null) spuInfoList.add(spuItem);
            }
            // For example, three items where one parses to null send a single message that holds
            // two items.
            if (spuInfoList.size() > 0) {
                MerchandiseMsg spuMsg = new MerchandiseMsg();
                spuMsg.data = MerchandiseMsg.MerchandiseData.createData(spuInfoList);
                GeneralMessage generalMessage = IMKitMessageUtils.createGeneralMessage(new Gson().toJson(spuMsg).getBytes(), 128);
                int code = IMUIManager.getInstance().sendMessage(generalMessage, false);
                if (code == 0) isSendSuccess = true;
            } else {
                promise.reject("EMPTY_DATA", "Data error");
            }
            Map<String, Object> hashMap = Collections.singletonMap("isSendSuccess", isSendSuccess);
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(MTUISDK_SEND_MESSAGE_STATUS_CHANGE, Arguments.makeNativeMap(hashMap));
            promise.resolve(isSendSuccess);
        } catch (Exception e) {
            SaLogger.errorWithThrowable(DaXiangMRNModule.class.getSimpleName(), "sendMerchandiseMessage exception", e);
            promise.reject("EMPTY_DATA", e);
            Map<String, Object> hashMap = Collections.singletonMap("isSendSuccess", isSendSuccess);
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(MTUISDK_SEND_MESSAGE_STATUS_CHANGE, Arguments.makeNativeMap(hashMap));
        }
    }

    @ReactMethod
    public void supportMultiDevices(Promise promise) {
        Observable
                .fromCallable(() -> BundlePlatform.getService(DaXiangService.class))
                .subscribe(new Subscriber<DaXiangService>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (promise != null) {
                            promise.resolve(false);
                        }
                    }

                    @Override
                    public void onNext(DaXiangService service) {
                        if (promise != null) {
                            promise.resolve(service.supportMultiDevice());
                        }
                    }
                });
    }
}
