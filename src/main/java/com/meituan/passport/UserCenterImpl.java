/*
 * Keeps the signed-in user's session in step with its stored copy. initUser loads the user from
 * UserCenter and, when the stored token update time is 30 days or more old, posts refreshToken to
 * the main looper. refreshToken reads a device fingerprint on a new thread and sends the refresh
 * request from the main looper. A returned token goes through updateToken, which saves it,
 * publishes an update event and rebuilds cookies; an empty one goes to saveSsoInfo.
 * handleKnbLoginSuccess and handleLogout react to intents, and the static context and UserCenter
 * they all use are filled by getInstance.
 */
package com.meituan.passport;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.titans.utils.StorageUtil;
import com.google.gson.Gson;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorFactory;
import com.meituan.passport.exception.skyeyemonitor.module.LogoutMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.RefreshTokenMonitor;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.H5Result;
import com.meituan.passport.pojo.LogoutInfo;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.DeviceInfoManagerParams;
import com.meituan.passport.service.AppInfoService;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;
import com.meituan.passport.utils.LoganManager;
import com.meituan.passport.utils.LoginDynamicConfigUtil;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ReportLogInfoUtils;
import com.meituan.passport.utils.ServiceLoaderUtils;
import com.meituan.passport.utils.StatisticsUtils;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户中心实现类
 */

public final class UserCenterImpl {
    /**
     * Created lazily under the class lock in getInstance and never replaced afterwards.
     */
    private static UserCenterImpl instance;
    /**
     * Stays null until the first getInstance call fills it through initDependencies.
     */
    private static Context context;
    private static UserCenter userCenter;
    /**
     * Volatile because it is written by initUser and handleKnbLoginSuccess and read inside refresh
     * callbacks that run later on the main looper; initUser schedules refreshToken only after this
     * holds a non-null user.
     */
    private volatile User user;
    /**
     * Built on the first refreshToken call; if creation throws it stays null, that refresh is
     * dropped, and the next call tries again.
     */
    private AccountApi accountApi;

    /**
     * Synchronized, so concurrent first calls get one instance; initDependencies runs on every
     * call, so a context that was still null on an earlier call is picked up on a later one.
     */
    public static synchronized UserCenterImpl getInstance() {
        if (instance == null) {
            instance = new UserCenterImpl();
        }
        initDependencies();
        return instance;
    }

    /**
     * Each field is assigned only while it is null, so once set they keep their first values.
     */
    private static void initDependencies() {
        if (context == null) {
            context = ContextSingleton.getContext();
        }
        if (userCenter == null) {
            userCenter = UserCenter.getInstance(context);
        }
    }

    private void reportLogout() {
        Map<String, String> map = new HashMap<>();
        // The user id is taken from UserCenter, not from this class's user field.
        map.put("userId", String.valueOf(userCenter.getUserId()));
        ExceptionMonitor.getInstance().reportEvent("logout", "passport_logout", map);
    }

    /**
     * Returns silently, with no thread started and nothing reported, when the API cannot be
     * created or the plugin check throws.
     */
    final void refreshToken() {
        if (accountApi == null) {
            try {
                accountApi = AccountApiFactory.getInstance().create();
            } catch (Exception e) {
                return;
            }
        }

        try {
            PassportPlugins.getInstance().checkPlugins();
        } catch (Exception e) {
            return;
        }

        LoganManager.logMessage("UserCenterImpl.refreshToken", "", "");
        // Built on the calling thread and captured by the inner runnables, which read its device
        // info later on the main looper.
        final DeviceInfoManagerParams params = new DeviceInfoManagerParams();
        Jarvis.newThread("thread-refreshToken", new Runnable() {
            @Override
            public void run() {
                LoganManager.logMessage("UserCenterImpl.refreshToken",
                        "Jarvis.newThread created ",
                        null);
                //指纹
                final String fingerPrint = NetUtils.getFingerprint();
                // An empty fingerprint ends the refresh before any request is built or any monitor
                // event is sent.
                if (TextUtils.isEmpty(fingerPrint)) {
                    LoganManager.logMessage("UserCenterImpl.refreshToken", "fingerPrint is null", null);
                    return;
                }
                // The request is built and enqueued on the main looper, so only the fingerprint
                // lookup runs on the new thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The current token is sent along with the device info and fingerprint, so
                        // the server can issue a replacement for it.
                        Call<Result> call = accountApi.refeshToken(
                                params.getDeviceInfo(),
                                user.token,
                                fingerPrint);

                        LoganManager.logMessage("UserCenterImpl.refreshToken",
                                "current token is present: " + !TextUtils.isEmpty(user.token),
                                "start to refresh");

                        //上报开始刷新
                        ((RefreshTokenMonitor) SkyEyeMonitorFactory.getInstance().getMonitor
                                ("refresh_token"))
                                .reportRefreshBegin();
                        call.enqueue(new Callback<Result>() {
                            @Override
                            public void onFailure(Call<Result> call, Throwable throwable) {
                                // The cause is logged and reported when present; otherwise the
                                // throwable itself is passed on.
                                Throwable t = null;
                                // The cause is preferred when present; for example, a wrapper
                                // exception whose cause is a timeout reports the timeout's
                                // message, while a throwable with no cause is reported as itself.
                                if (throwable != null) {
                                    t = throwable.getCause() != null ? throwable.getCause() : throwable;
                                }

                                //刷新失败
                                LoganManager.logMessage("UserCenterImpl.refreshToken",
                                        "refreshToken failed, exception message = ",
                                        t != null ? t.getMessage() : "throwable is null");

                                ((RefreshTokenMonitor) SkyEyeMonitorFactory.getInstance().getMonitor
                                        ("refresh_token"))
                                        .reportRefreshFailure(t);
                            }

                            @Override
                            public void onResponse(Call<Result> call, Response<Result>
                                    response) {
                                LoganManager.logMessage("UserCenterImpl.refreshToken",
                                        "refreshToken succeed",
                                        null);

                                // A non-successful HTTP status or an empty body ends the callback
                                // without any success or failure report to the monitor, even
                                // though "succeed" was already logged.
                                boolean isSuccess = (response != null && response.isSuccessful()
                                        &&
                                        response.body() != null);
                                if (!isSuccess) {
                                    return;
                                }

                                Result result = response.body();
                                // Only a non-empty token counts as a refresh success; an empty
                                // token records no success and instead seeds the SSO store through
                                // saveSsoInfo.
                                if (!TextUtils.isEmpty(result.getToken())) {
                                    updateToken(result.getToken());
                                    ((RefreshTokenMonitor) SkyEyeMonitorFactory.getInstance()
                                            .getMonitor("refresh_token")).reportRefreshSuccess();
                                } else {
                                    saveSsoInfo();
                                }
                            }
                        });
                    }
                });


            }

        }).start();
    }

    /**
     * 上报用户登出看板
     */
    private void reportLogoutMonitor(int type, LogoutInfo logoutInfo) {
        //10000正常登出
        if (type == 10000) {
            ((LogoutMonitor) SkyEyeMonitorFactory.getInstance().getMonitor(
                    "passport_logout")).reportNormalLogout();
        } else if (type == 20000) {
            // Only type 20000 reaches this branch, which logs a statistics event and then sends an
            // abnormal-logout report; any type other than 10000 and 20000 reports nothing.
            StatisticsUtils.logEvent(
                    this,
                    "b_ishbbb3n",
                    "c_4zobz6dy"
            );
            HashMap<String, Object> map = new HashMap<>();
            map.put("type", 20000);
            // A null logoutInfo is recorded as a literal message, so the report always carries
            // this key.
            map.put("extra_logout_info",
                    logoutInfo != null ? logoutInfo.toString() : "logoutInfo is null");
            //被动登出
            ((LogoutMonitor) SkyEyeMonitorFactory.getInstance().getMonitor(
                    "passport_logout")).reportAbnormalLogout(map);
        }

    }

    /**
     * Writes the current token and id only when both no update time (0) and no SSO id are stored.
     * For example, an update time of 0 with a null id saves, but 0 with an empty-string id does
     * not, because the check is for null rather than empty.
     */
    private void saveSsoInfo() {
        long updateTime = SSOSharePrefrenceHelper.getTokenUpdateTime(context);
        String ssoId = SSOSharePrefrenceHelper.getSsoId(context);
        boolean isEmptyLong = updateTime == 0;
        boolean isEmptySsoId = ssoId == null;
        if (isEmptyLong && isEmptySsoId) {
            SSOSharePrefrenceHelper.saveToken(context, user.token, user.id);
        }
    }

    /**
     * 更新Token
     *
     * @param token tokenNew
     */
    private void updateToken(String token) {
        // Returns before touching any store, so no update event is published and no cookies change
        // when no user is loaded.
        if (user == null) {
            LoganManager.logMessage("UserCenterImpl.updateToken",
                    "user is null",
                    "return");
            return;
        }
        // The token is changed in place on the shared User object, so every holder of this same
        // object sees the new value.
        user.token = token;
        LoganManager.logMessage("UserCenterImpl.updateToken",
                "token updates successfully",
                null);
        // Logs whether UserCenter's own user already carries the new token, or an empty string
        // when UserCenter has no user.
        LoganManager.logMessage("UserCenterImpl.updateToken",
                "token updates successfully, UserCenter token matches : ",
                UserCenter.getInstance(context).getUser() != null ? String.valueOf(TextUtils
                        .equals(token, UserCenter.getInstance(context).getUser().token)) : "");
        // The user is saved before the update event is published and the cookies are rebuilt.
        SSOSharePrefrenceHelper.saveUser(context, user);
        UserCenter.LoginEvent event = new UserCenter.LoginEvent(UserCenter
                .LoginEventType.update, user);
        userCenter.eventPublishSubject.onNext(event);
        userCenter.updateCookies();

        ReportLogInfoUtils.reportUserInfo(context, user, 1);
    }

    /**
     * 处理KNB登录成功，回调通知UserCenter.loginSuccess()
     *
     * @param intent 接受到的intent
     */
    void handleKnbLoginSuccess(Intent intent) {
        // The user JSON is read from shared storage under this key, not from the intent.
        String userJson = StorageUtil.getSharedValue(context, "Channel.Account.SetUserInfo");
        LoganManager.logMessage("UserCenterImpl.doKNBLoginSuccess",
                "the user information is empty: ",
                String.valueOf(TextUtils.isEmpty(userJson)));
        if (TextUtils.isEmpty(userJson)) {
            return;
        }
        try {
            // A parse failure is handled the same way as missing data, which also clears any user
            // held before.
            user = new Gson().fromJson(userJson, User.class);
        } catch (Exception e) {
            user = null;
        }

        if (user == null) {
            LoganManager.logMessage("UserCenterImpl.doKNBLoginSuccess",
                    "the user is: ",
                    null);
            return;
        }

        LoganManager.logMessage("UserCenterImpl.doKNBLoginSuccess",
                "the user is: ",
                String.valueOf(user.id));

        H5Result h5Result = null;
        try {
            // Any failure while reading the "data" extra, such as absent extras, an absent key or
            // invalid JSON, leaves h5Result null and takes the not-logged-in path below.
            h5Result = new Gson().fromJson(intent.getExtras().get("data").toString(), H5Result
                    .class);
        } catch (Exception ignore) {
        }

        // Without a positive login flag the parsed user only refreshes user info; loginSuccess is
        // called only when isLogin is true.
        if (h5Result == null || !h5Result.isLogin) {
            LoganManager.logMessage("UserCenterImpl.doKNBLoginSuccess",
                    "is not login",
                    "");
            userCenter.updateUserInfo(user);
            return;
        }

        LoganManager.logMessage("UserCenterImpl.doKNBLoginSuccess",
                "is login",
                "");
        userCenter.loginSuccess(user, 200);

        ReportLogInfoUtils.reportUserInfo(context, user, 2);
    }

    /**
     * 处理退出登录，清空相关信息
     *
     * @param intent 接收到的intent
     */
    void handleLogout(Intent intent) {
        // A missing type defaults to 20000, which reportLogoutMonitor treats as the passive case;
        // type 30000 skips every report here and goes straight to the main-process cleanup.
        int type = intent.getIntExtra("extra_type",
                20000);
        if (type != 30000) {
            String token = intent.getStringExtra("extra_token");
            LogoutInfo logoutInfo = intent.getParcelableExtra(
                    "extra_logout_info");

            //上报加工过的看板
            reportLogoutMonitor(type, logoutInfo);

            //上报未加工的看板
            LoganManager.logMessage("UserCenterImpl.doLogout",
                    "needs reporting",
                    logoutInfo != null ? logoutInfo.toString() : "null");
            // Sends the raw token, type and logout info, in addition to the processed monitor
            // report above.
            ReportLogInfoUtils.reportLogout(token, type, logoutInfo);
        }

        // Reporting above happens in whatever process receives the intent, but the logout
        // notification and the clearing of login data and state happen only in the main process.
        if (ProcessUtils.isMainProcess(context)) {//只处理主进程
            reportLogout();

            ServiceLoaderUtils.notifyLogout(context);
            ServiceLoaderUtils.setLoginData(null);
            LoginDynamicConfigUtil.getInstance().setLoginState(false);
        }
    }

    /**
     * 用户初始化
     */
    void initUser() {

        // 上报 ExceptionInfo 信息
        Jarvis.obtainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ExceptionMonitor.init(context);
                AppInfoService.getInstance().reportAppInfo(context);// 上报 app 信息
            }
        });

        // Copies UserCenter's current user into the shared field that refreshToken and updateToken
        // later read.
        user = userCenter.getUser();
        if (user == null) {
            //user为null时不进行Token刷新，打个log说明一下
            LoganManager.logMessage("UserCenterImpl.userInit",
                    "user init: user is null",
                    "return");
            return;
        }

        //打印一下即将进行Token刷新操作
        LoganManager.logMessage("UserCenterImpl.userInit",
                "user init: user isn't null",
                "user init continues");

        // A stored update time of 0 gives an interval equal to the current epoch milliseconds, far
        // beyond 30 days, so a refresh is scheduled.
        long updateTime = SSOSharePrefrenceHelper.getTokenUpdateTime(context);
        long interval = System.currentTimeMillis() - updateTime;
        // 30*24*60*60 is 2,592,000, which fits in an int; multiplying by 1000L promotes it to a
        // long, giving 2,592,000,000 ms without overflow.
        long thirtyDays = 30 * 24 * 60 * 60 * 1000L;//30天
        if (interval >= thirtyDays) {
            LoganManager.logMessage("UserCenterImpl.userInit",
                    "token hasn't been updated for more than 30 days",
                    "needs updating");
            //上次Token更新时间是30天以前，刷新Token
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    refreshToken();
                }
            });
        } else {
            LoganManager.logMessage("UserCenterImpl.userInit",
                    "token's updated for less than 30 days",
                    "needs no updating");
        }
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private UserCenterImpl() {

    }
}
