/*
 * Exposes account operations to JavaScript under the module name "user", delegating each call to
 * TrantorAccountService or AccountService looked up through BundlePlatform. The store-info methods
 * run through Rx chains that have no subscribeOn, so they run on the calling thread when
 * subscribed. Login takes several steps: shopUserLogin queues promises in a shared list and
 * subscribes this module to EventBus. onReceiveLoginSuccess then unsubscribes it and settles every
 * queued promise with the current user. Logout runs on the io scheduler and reports back on the
 * main thread.
 */
package com.sankuai.saas.extension.mrn.bridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.biz.account.trantor.model.LoginAccount;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.extension.mrn.utils.AccountParserUtils;
import com.sankuai.saas.extension.mrn.utils.ParserUtils;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.account.message.LoginSuccessMsg;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

/**
 * <p>账号体系桥接
 * <p>
 *
 */
@ReactModule(name = AccountMRNModule.MODULE_NAME)
public class AccountMRNModule extends ReactContextBaseJavaModule {
    /**
     * The name JavaScript uses to reach this module, returned by getName.
     */
    static final String MODULE_NAME = "user";

    /**
     * Promises from shopUserLogin that are waiting for login to finish. The list is copy-on-write
     * because adds come from bridge calls and removals come from the main-thread event handler.
     */
    private final List<Promise> promises = new CopyOnWriteArrayList<>();


    public AccountMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Clears the stored user data, then resolves with null without waiting for or checking any
     * result.
     */
    @ReactMethod
    public void clearShopUser(Promise promise) {
        TrantorAccountService trantorAccountService = BundlePlatform.getService(TrantorAccountService.class);
        trantorAccountService.cleanUserData();
        promise.resolve(null);
    }

    /**
     * Resolves with the history accounts serialized to a JSON string, not a native map.
     */
    @ReactMethod
    public void getHistoryAccounts(Promise promise) {
        TrantorAccountService trantorAccountService = BundlePlatform.getService(TrantorAccountService.class);
        List<LoginAccount> accounts = trantorAccountService.getHistoryAccounts();
        promise.resolve(JSON.toJSONString(accounts));
    }

    /**
     * Reads the store info, converts it to a JSON object and resolves with a native map; a failure
     * at any step rejects with the throwable. The empty subscribe handlers swallow the error once
     * doOnError has reported it, so it is not raised as unhandled.
     */
    @ReactMethod
    public void getStoreInfo(final Promise promise) {
        Observable.fromCallable(() -> BundlePlatform.getService(TrantorAccountService.class))
                .map(AccountService::getStoreInfo)
                .map(ParserUtils::toJsonObject)
                .doOnNext(jsonObject -> {
                    if (promise != null) {
                        promise.resolve(Arguments.makeNativeMap(jsonObject));
                    }
                })
                .doOnError(throwable -> {
                    if (promise != null) {
                        promise.reject(throwable);
                    }
                })
                .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * Called on the main thread when a LoginSuccessMsg is posted while shopUserLogin has this
     * module registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLoginSuccess(LoginSuccessMsg msg) {
        // Unregisters first, so only one login completion is handled; a later shopUserLogin
        // registers again.
        EventBus.getDefault().unregister(this);
        // A missing user becomes an error, so queued promises are rejected rather than resolved
        // with empty data.
        Observable.fromCallable(() -> {
            User user = BundlePlatform.getService(TrantorAccountService.class).getCurrentUser();
            if (user == null) {
                throw new IllegalStateException("there is no user");
            }
            return  JSON.parseObject(JSON.toJSONString(user));
        })
                .doOnNext(user -> {
                    // Walks from the end so each remove(i) leaves the lower indices valid. For
                    // example, three waiting calls are resolved at indices 2, 1 and 0 with the
                    // same user map, and the list ends empty.
                    for (int i = promises.size() - 1; i >= 0; i--) {
                        Promise promise = promises.remove(i);
                        promise.resolve(Arguments.makeNativeMap(user));
                    }
                })
                .doOnError(throwable -> {
                    // On failure every queued promise is rejected with code -1, and the list is
                    // emptied the same way.
                    for (int i = promises.size() - 1; i >= 0; i--) {
                        Promise promise = promises.remove(i);
                        promise.reject("-1", "there is no user");
                    }
                })
                .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * Reads cityId and manageMode as ints and stores them as strings, so cityId 110 is saved as
     * "110". The promise resolves at once, and any error in the save chain is dropped by the empty
     * error handler.
     */
    @ReactMethod
    public void saveCommonInfo(final ReadableMap map, final Promise promise) {
        SafeReadableMap readableMap = new SafeReadableMap(map);
        HashMap<String, Object> attr = new HashMap<>();
        attr.put("cityId",String.valueOf(readableMap.getInt("cityId")));
        attr.put("manageMode", String.valueOf(readableMap.getInt("manageMode")));

        TrantorAccountService accountService = BundlePlatform.getService(TrantorAccountService.class);

        Observable.fromCallable(() -> attr)
                .map(JSONObject::new)
                .doOnNext(jsonObject -> accountService.saveStoreCommonInfo(jsonObject))
                .subscribe(Actions.empty(), Actions.empty());
        promise.resolve(null);
    }

    /**
     * Parses the accounts JSON string into LoginAccount objects, saves them, then resolves with
     * null.
     */
    @ReactMethod
    public void saveHistoryAccounts(final String accounts, final Promise promise) {
        final List<LoginAccount> loginAccounts = AccountParserUtils.parseAccounts(accounts);
        TrantorAccountService trantorAccountService = BundlePlatform.getService(TrantorAccountService.class);
        trantorAccountService.saveHistoryAccounts(loginAccounts);
        promise.resolve(null);
    }

    /**
     * If parsing yields null, nothing is saved and the call is rejected with code -1.
     */
    @ReactMethod
    public void saveShopUser(final String userObj, final Promise promise) {
        final User user = AccountParserUtils.parseUser(userObj);
        if (user != null) {
            TrantorAccountService trantorAccountService = BundlePlatform.getService(TrantorAccountService.class);
            trantorAccountService.saveUserData(user);
            promise.resolve(null);
        } else {
            promise.reject("-1", "账号信息为空或不合法");
        }
    }

    /**
     * Copies the whole map into a JSON object and saves it as store info. Failures are only
     * logged, and the promise resolves with null either way.
     */
    @ReactMethod
    public void saveStoreInfo(final ReadableMap readableMap, final Promise promise) {
        SafeReadableMap safeNativeMap = new SafeReadableMap(readableMap);

        TrantorAccountService accountService = BundlePlatform.getService(TrantorAccountService.class);

        Observable.fromCallable(safeNativeMap::toHashMap)
                .map(JSONObject::new)
                .doOnNext(accountService::saveStoreInfo)
                .subscribe(Actions.empty(), (Throwable throwable) -> SaLogger.errorWithThrowable("AccountMRNModule", "saveStoreInfo failed", throwable));
        promise.resolve(null);
    }

    /**
     * Resolves with the current user as a JSON string, or an empty string when there is no user;
     * with a null promise the call does nothing.
     */
    @ReactMethod
    public void shopUser(Promise promise) {
        if (promise != null) {
            TrantorAccountService trantorAccountService = BundlePlatform.getService(TrantorAccountService.class);
            User user = trantorAccountService.getCurrentUser();
            String userJson = user == null ? "" : JSON.toJSONString(user);
            promise.resolve(userJson);
        }
    }

    /**
     * Resolves at once with the current user as a native map if one exists. Otherwise it queues
     * the promise, makes sure this module listens on EventBus and starts login, leaving
     * onReceiveLoginSuccess to settle the promise.
     */
    @ReactMethod
    public void shopUserLogin(Promise promise) {
        TrantorAccountService trantorAccountService = BundlePlatform.getService(TrantorAccountService.class);
        User user = trantorAccountService.getCurrentUser();
        if (user == null) {
            promises.add(promise);
            // The check stops a second registration when several login calls overlap, because
            // EventBus throws if a subscriber registers twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            trantorAccountService.login();
        } else if (promise != null) {
            promise.resolve(Arguments.makeNativeMap(JSON.parseObject(JSON.toJSONString(user))));
        }
    }

    /**
     * Logs out on the io scheduler and handles the result on the main thread: true resolves with
     * null, while false or an error rejects with code -1.
     */
    @ReactMethod
    public void shopUserLogout(Promise promise) {
        BundlePlatform.getService(AccountService.class).logout()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (promise != null) {
                    promise.reject("-1", e.getMessage(), e);
                }
            }

            @Override
            public void onNext(Boolean aBoolean) {
                // A false result falls through to the rejection below.
                if (aBoolean) {
                    if (promise != null) {
                        promise.resolve(null);
                        return;
                    }
                }
                if (promise != null) {
                    promise.reject("-1", "退出登录失败");
                }
            }
        });
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }


    /**
     * Resolves with the current token, turning null into an empty string.
     */
    @ReactMethod
    public void shopUserToken(Promise promise) {
        if (promise != null) {
            AccountService trantorAccountService = BundlePlatform.getService(AccountService.class);
            promise.resolve(StringUtils.nullToEmpty(trantorAccountService.getToken()));
        }
    }
}
