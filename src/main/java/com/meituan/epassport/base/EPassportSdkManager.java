/*
 * Central static entry point of the SDK: install must run first, storing the application context,
 * the theme and the caller's params, and registering a Yoda fingerprint hook. Later calls read
 * that shared state. Token and account methods pass straight through to EPassportPersistUtil and
 * keep no copy of their own. Login and sign-up starters build intents tagged with an
 * epassport_hook extra and start them on the given context. setEnv and setLaneEnv write the shared
 * EPassportEnv and also point Yoda at a matching network environment. The remaining static fields
 * are plain, unsynchronized holders that only their setters change.
 */
package com.meituan.epassport.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.android.yoda.plugins.FingerPrintHook;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.base.horn.EpassportCommonHorn;
import com.meituan.epassport.base.login.EPassportLoginActivity;
import com.meituan.epassport.base.loginandsignup.EPassportLoginOrSignUpActivity;
import com.meituan.epassport.base.network.EPassportEnv;
import com.meituan.epassport.base.network.EnvInfoHelper;
import com.meituan.epassport.base.network.EpassportApiManager;
import com.meituan.epassport.base.network.EpassportBaseApiService;
import com.meituan.epassport.base.network.GetBgSourcesRequest;
import com.meituan.epassport.base.network.IGetBgSourcesCallback;
import com.meituan.epassport.base.network.ILogoutCallback;
import com.meituan.epassport.base.network.INoSecretGetAccountInfoCallback;
import com.meituan.epassport.base.network.LogoutRequest;
import com.meituan.epassport.base.network.TokenFetcher;
import com.meituan.epassport.base.network.model.AccessToken;
import com.meituan.epassport.base.network.model.AccountInfo;
import com.meituan.epassport.base.network.model.NoSecretDataModel;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.signup.EPassportSignUpActivity;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.theme.EPassportTheme;
import com.meituan.epassport.base.track.TrackAdapter;
import com.meituan.epassport.base.utils.EpassportPrint;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;
import com.sankuai.meituan.tte.TTE;

import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EPassportSdkManager {
    /**
     * International dialing code that getInterCodeShowName looks up; it starts at 86 until
     * setInterCode changes it.
     */
    private static int sInterCode = 86;
    private static boolean sIsSupportMultiProcess;
    private static boolean sIsTestTracker;
    private static Uri sScanUri;
    private static int sThirdBindType;

    /**
     * Application context captured by install; getContext falls back to EpassportContextSingleton
     * while this is still null.
     */
    private static Context sContext;
    private static boolean sIsDebug;

    private static String sSwimlane;
    private static TrackAdapter sTrackAdapter;

    /**
     * Registers the fingerprint hook that supplies the device token to Yoda.
     */
    private static void registerYodaPlugins() {
        YodaPlugins.getInstance().registerFingerPrintHook(new FingerPrintHook() {
            @Override
            public String getFingerPrint() {
                // Read on each Yoda request rather than at registration, so a later non-empty
                // setDeviceToken override on the delegate wins over the installed value.
                return ParamsManager.INSTANCE.getParams().getDeviceToken();
            }
        });
    }

    /**
     * Same as the four-argument form with no bundle, so the intent carries only the default
     * epassport_hook extra.
     */
    @NonNull
    private static Intent createIntent(@NonNull Context context, Class<? extends Activity> cls, int flag) {
        return createIntent(context, cls, flag, null);
    }

    public static String getInterCodeShowName() {
        // Linear scan in which the first non-null model whose type equals sInterCode supplies the
        // name; with the default 86, a model of type 86 returns its code.
        for (MobileDropModel model : EPassportConstants.mobileDropModels) {
            if (model != null && model.getType() == sInterCode) {
                return model.getCode();
            }
        }
        // When nothing matches, the default string resource is used; this path reads
        // EpassportContextSingleton, so setContext must have been called or it throws a
        // NullPointerException.
        return EpassportContextSingleton
                .getContext()
                .getApplicationContext()
                .getString(R.string.epassport_phone_inter_code_default);
    }

    public static String getToken() {
        // Times are compared in seconds and refresh happens only strictly inside the window: with
        // refreshIn 1000 and expireIn 2000, now 1500 calls TokenFetcher.refresh, while now 2500
        // does not; the stored token is returned in both cases.
        long now = System.currentTimeMillis() / 1000;
        if (now > EPassportPersistUtil.getRefreshIn() && now < EPassportPersistUtil.getExpireIn()) {
            TokenFetcher.refresh();
        }
        return EPassportPersistUtil.getAccessToken();
    }

    /**
     * 初始化：默认使用 ePassportTheme
     *
     * @param context 安装时当前的上下文环境
     * @param model   所需要的参数
     */
    public static void install(@NonNull Context context, @NonNull IRequiredParams model) {
        // The default theme differs only in its button background; everything else is done by the
        // three-argument install.
        install(context, new EPassportTheme.Builder(context)
                .withButtonBackground(R.drawable.epassport_default_btn_bg).build(), model);
    }

    /**
     * 免密登录
     */
    public static void noSecretLogin(Context context, String token, INoSecretGetAccountInfoCallback mCallback) {
        // An empty token or a null context returns at once without calling the callback at all.
        if (TextUtils.isEmpty(token) || context == null) {
            return;
        }
        // The request runs on the io scheduler, and both the success and error lambdas run on the
        // main thread.
        EpassportBaseApiService.getInstance()
                .noSecretLoginAccountInfo(token)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    // A response with null data ends silently: nothing is saved and neither
                    // callback fires.
                    if (it != null && it.getData() != null) {
                        TokenBaseModel tokenBaseModel = new TokenBaseModel();
                        tokenBaseModel.setNeedVerity(it.getData().getNeedVerity());
                        NoSecretDataModel.NoSecretAccountInfo accountInfo1 = it.getData().getBizAccount();
                        if (accountInfo1 != null) {
                            AccountInfo accountInfo = new AccountInfo();
                            accountInfo.setId(accountInfo1.getId());
                            accountInfo.setLogin(accountInfo1.getLogin());
                            accountInfo.setName(accountInfo1.getName());
                            accountInfo.setContact(accountInfo1.getContact());
                            // The account's login phone is stored as the masked mobile.
                            accountInfo.setMaskMobile(accountInfo1.getLoginPhone());
                            tokenBaseModel.setBizAcct(accountInfo);
                        }
                        // The model is saved before the token, and onSuccess fires only after both
                        // save calls return.
                        EPassportPersistUtil.saveTokenBaseModel(tokenBaseModel);
                        EPassportPersistUtil.setAccessToken(token);
                        if (mCallback != null) {
                            mCallback.onSuccess();
                        }
                    }
                }, (error) -> {
                    if (mCallback != null) {
                        mCallback.onError(error);
                    }
                });
    }

    public static void setEnv(int env) {
        // Out-of-range indexes fall back to 0, so env -1 or env equal to HOSTS.length both select
        // HOSTS[0] over http.
        if (env < 0 || env >= EnvInfoHelper.HOSTS.length) {
            env = 0;
        }
        final EPassportEnv envSetter = EPassportEnv.INSTANCE;
        // Only index 4 uses https; the same index is passed on as the port and to Yoda, which
        // clamps it separately against EnvInfoHelper.PORTS.
        envSetter.setScheme(env == 4 ? "https" : "http");
        envSetter.setHost(EnvInfoHelper.HOSTS[env]);
        envSetter.setPort(env);
        YodaVerificationProvider.setNetEnv(env);
    }

    public static void setLaneEnv(String uriString) {
        // An empty string leaves the current environment untouched.
        if (TextUtils.isEmpty(uriString)) {
            return;
        }
        Uri uri = Uri.parse(uriString);
        if (uri == null) {
            return;
        }

        final EPassportEnv envSetter = EPassportEnv.INSTANCE;
        // Missing parts are filled per field: no scheme gives http and no host gives HOSTS[1],
        // while the port is left as it was.
        envSetter.setScheme(TextUtils.isEmpty(uri.getScheme()) ? "http" : uri.getScheme());
        envSetter.setHost(TextUtils.isEmpty(uri.getHost()) ? EnvInfoHelper.HOSTS[1] : uri.getHost());
        // Yoda's environment is fixed at index 1, whatever host the lane URI names.
        YodaVerificationProvider.setNetEnv(1);
    }

    /**
     * 跳转到登录、注册页面(没有设置启动模式)
     */
    public static void startLoginActivity(@NonNull Context context) {
        context.startActivity(createIntent(context, EPassportLoginActivity.class, -1));
    }

    @NonNull
    private static Intent createIntent(@NonNull Context context, Class<? extends Activity> cls, int flag, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        // The bundle is copied in first, so an epassport_hook value supplied by the caller is kept
        // and only a missing key gets the default.
        if (bundle != null) {
            intent.putExtras(bundle);
            if (!bundle.containsKey("epassport_hook")) {
                intent.putExtra("epassport_hook", "epassport");
            }
        } else {
            intent.putExtra("epassport_hook", "epassport");
        }
        // -1 means no launch flags
        if (flag != -1) {
            // setFlags replaces any flags already on the intent rather than adding to them.
            intent.setFlags(flag);
        }
        return intent;
    }

    /**
     * 跳转到登录、注册页面
     */
    public static void startLoginActivity(@NonNull Context context, int flag) {
        context.startActivity(createIntent(context, EPassportLoginActivity.class, flag));
    }

    /**
     * 跳转到登录、注册页面(没有设置启动模式)
     */
    public static void startLoginActivity(@NonNull Context context, Bundle bundle) {
        // Equivalent to the flag form with -1, so no launch flags are set.
        startLoginActivity(context, -1, bundle);
    }

    /**
     * 跳转到登录、注册页面
     */
    public static void startLoginActivity(@NonNull Context context, int flag, Bundle bundle) {
        context.startActivity(createIntent(context, EPassportLoginActivity.class, flag, bundle));
    }

    public static void install(@NonNull Context context,
                               @NonNull EPassportTheme theme,
                               @NonNull IRequiredParams model) {
        TTE.init(context, 5000L);
        // Debug printing follows the installed model's own flag, read once here, so a later
        // setDebugMode on the delegate does not change it.
        EpassportPrint.debug = model.isDebugMode();
        // Only the application context is held statically, not the context passed in.
        sContext = context.getApplicationContext();
        BizThemeManager.theme = theme;
        // This wraps the model in a fresh RequiredParamsDelegate, which drops any overrides set
        // through the updater before this call.
        ParamsManager.INSTANCE.setParams(model);
        // Registered after setParams, so the hook's device-token lookup finds the new params.
        registerYodaPlugins();
        EpassportCommonHorn.init(context);
    }

    /**
     * Turns the API manager's mock mode on; enableShark below turns it off.
     */
    public static void disableShark() {
        EpassportApiManager.getInstance().enableMock();
    }

    public static void enableShark() {
        EpassportApiManager.getInstance().disableMock();
    }

    /**
     * The account, token and business getters and setters below read from and write to
     * EPassportPersistUtil.
     */
    public static User getAccount() {
        return EPassportPersistUtil.getCurrentUser();
    }

    public static Map<String, User> getAllAccounts() {
        return EPassportPersistUtil.getAllUsers();
    }

    public static List<Integer> getBgSources() {
        return EPassportPersistUtil.getBgSources();
    }

    public static String getBizName() {
        return EPassportPersistUtil.getName();
    }

    public static String getContact() {
        return EPassportPersistUtil.getContact();
    }

    public static Context getContext() {
        // Before install this falls back to the singleton's context, which throws if setContext
        // was not called either.
        return sContext == null ? EpassportContextSingleton.getContext().getApplicationContext() : sContext;
    }

    public static int getInterCode() {
        return sInterCode;
    }

    public static String getLogin() {
        return EPassportPersistUtil.getLogin();
    }

    public static String getMaskMobile() {
        return EPassportPersistUtil.getMaskMobile();
    }

    public static Uri getScanUri() {
        return sScanUri;
    }

    public static String getSwimLane() {
        return sSwimlane;
    }

    public static int getThirdBindType() {
        return sThirdBindType;
    }

    public static TokenBaseModel getTokenBaseModel() {
        return EPassportPersistUtil.getCurrentTokenModel();
    }

    public static TrackAdapter getTrackAdapter() {
        return sTrackAdapter;
    }

    /**
     * sIsDebug is separate from the params' debug mode and from EpassportPrint.debug; only
     * setDebug changes it.
     */
    public static boolean isDebug() {
        return sIsDebug;
    }

    public static boolean isSupportMultiProcess() {
        return sIsSupportMultiProcess;
    }

    public static boolean isTestTracker() {
        return sIsTestTracker;
    }

    /**
     * The context argument is unused; only the callback reaches LogoutRequest.logout.
     */
    public static void logout(@NonNull Context context, @NonNull ILogoutCallback callback) {
        LogoutRequest.logout(callback);
    }

    /**
     * 请求背景图
     */
    public static void requestBgSourcesAsync(@NonNull IGetBgSourcesCallback callback) {
        GetBgSourcesRequest.requestBgSources(callback);
    }

    /**
     * Stores a whole AccessToken, whereas setToken stores only the token string.
     */
    public static void setAccessToken(AccessToken token) {
        EPassportPersistUtil.saveAccessToken(token);
    }

    public static void setAccount(User account) {
        EPassportPersistUtil.saveUserInfo(account);
    }

    public static void setDebug(boolean debug) {
        sIsDebug = debug;
    }

    /**
     * No validation is done; a code with no matching drop model makes getInterCodeShowName return
     * the default string.
     */
    public static void setInterCode(int interCode) {
        sInterCode = interCode;
    }

    public static void setScanUri(Uri scanUri) {
        sScanUri = scanUri;
    }

    public static void setSupportMultiProcess(boolean supportMultiProcess) {
        sIsSupportMultiProcess = supportMultiProcess;
    }

    public static void setSwimLane(String swimlane) {
        sSwimlane = swimlane;
    }

    public static void setTestTracker(boolean testTracker) {
        sIsTestTracker = testTracker;
    }

    public static void setThirdBindType(int thirdBindType) {
        sThirdBindType = thirdBindType;
    }

    public static void setToken(String token) {
        EPassportPersistUtil.setAccessToken(token);
    }

    public static void setTokenBaseModel(TokenBaseModel baseModel) {
        EPassportPersistUtil.saveTokenBaseModel(baseModel);
    }

    public static void setTrackAdapter(TrackAdapter trackAdapter) {
        sTrackAdapter = trackAdapter;
    }

    /**
     * 跳转到登录、注册页面(没有设置启动模式)
     */
    public static void startLoginSignupActivity(@NonNull Context context) {
        context.startActivity(createIntent(context, EPassportLoginOrSignUpActivity.class, -1));
    }

    /**
     * 跳转到登录、注册页面(没有设置启动模式)
     */
    public static void startSignUpActivity(@NonNull Context context) {
        context.startActivity(createIntent(context, EPassportSignUpActivity.class, -1));
    }

    /**
     * switch user
     */
    public static void switchUser(User user) {
        // The switch is done by EPassportPersistUtil.replaceUser; static settings here such as
        // sInterCode keep their values.
        EPassportPersistUtil.replaceUser(user);
    }
}
