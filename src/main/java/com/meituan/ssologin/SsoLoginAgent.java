/*
 * Acts as the single entry point of the single sign-on client. A lazily created singleton holds
 * the host's Builder, and most public calls return early until initSdk or init6 has stored it.
 * Password login, account switching and ticket renewal each send a request through LoginBiz,
 * AuthorizationBiz or the Retrofit service and time it with SsoCatUtil.reportPv. On success they
 * write the returned ticket into TgcManager, QuickPreferences and the WebView CookieManager before
 * calling the host's listener. Logout and login begin by clearing that same state, and the
 * select-account flag together with smsVerify decides which screen startLoginActivity opens.
 */
package com.meituan.ssologin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.dianping.networklog.Logan;
import com.google.gson.Gson;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.unionid.oneid.OneIdHandler;
import com.meituan.android.common.unionid.oneid.cache.IOneIdCallback;
import com.meituan.android.yoda.plugins.FingerPrintHook;
import com.meituan.android.yoda.plugins.NetEnvHook;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.ssologin.biz.api.IAuthorizationBiz;
import com.meituan.ssologin.biz.impl.AuthorizationBiz;
import com.meituan.ssologin.biz.impl.LoginBiz;
import com.meituan.ssologin.callback.GetCountryCodeListener;
import com.meituan.ssologin.config.GlobalLoginPattern;
import com.meituan.ssologin.entity.AppInfo;
import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.CountryCode;
import com.meituan.ssologin.entity.InterCode;
import com.meituan.ssologin.entity.LoginResult;
import com.meituan.ssologin.entity.request.AccountListRequestDTO;
import com.meituan.ssologin.entity.request.LogoutRequest;
import com.meituan.ssologin.entity.request.TgcLoginRequest;
import com.meituan.ssologin.entity.response.AccountListResponse;
import com.meituan.ssologin.entity.response.EnableAccountResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.TgcLoginResponse;
import com.meituan.ssologin.receiver.NetworkReceiver;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RetrofitManager;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.utils.AnalyseUtils;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.QuickPreferences;
import com.meituan.ssologin.utils.TgcManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.business.CookieHelper;
import com.meituan.ssologin.utils.business.SsoHelper;
import com.meituan.ssologin.utils.cat.SsoCatMonitorManager;
import com.meituan.ssologin.utils.raptor.Raptor;
import com.meituan.ssologin.utils.ssocat.SsoCatUtil;
import com.meituan.ssologin.view.activity.DeviceManagementActivity;
import com.meituan.ssologin.view.activity.IAMWarningActivity;
import com.meituan.ssologin.view.activity.JTLoginActivity;
import com.meituan.ssologin.view.activity.RenewalSsoActivity;
import com.meituan.ssologin.view.activity.VerifyAccountAndPhoneActivity;
import com.meituan.ssologin.view.activity.VerifySMSAndPhoneActivity;
import com.meituan.ssologin.view.activity.WebViewActivity;
import com.meituan.ssologin.view.fragment.ImgAuthCodeFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

public class SsoLoginAgent {

    public final static String sdkVersion = "Android 2.8.0.2";

    /**
     * Created on the first getInstance call and kept for the process; nothing in this class resets
     * it.
     */
    private static SsoLoginAgent instance;

    /**
     * Stays null until init6 runs. While it is null, login, pwdLogin, logout3,
     * openDeviceManagement, startLoginActivity, changeAccount, getAccountList, renewalSsoid and
     * requestSelectAccountLogin return early, and cancelLogin throws.
     */
    Builder builder = null;

    /**
     * Kept so a repeated init can unregister the previous receiver before it registers a new one.
     */
    private NetworkReceiver networkReceiver;
    /**
     * Replaced by every pwdLogin call with a manager bound to that call's activity; cancelLogin
     * dismisses the dialogs of the latest one.
     */
    static DialogManager dialogManager;
    /**
     * Holds the subscription of the latest pwdLogin request, set in its onStart, so cancelLogin
     * can dispose it. No other request in this class stores its subscription here.
     */
    static Disposable disposable;

    /**
     * Server switch for choosing among accounts. It is loaded from the EnableSelectAccountLogin
     * preference and refreshed by requestSelectAccountLogin.
     */
    private boolean selectAccountLogin = false;
    /**
     * Cleared by startLoginActivity when it opens the account-and-phone screen, which makes
     * isSelectAccountLoginEnabled report false until pattern 2 is started again.
     */
    private boolean smsVerify = true;

    /**
     * Private, so instances come only from getInstance.
     */
    private SsoLoginAgent() {
    }

    /**
     * Returns without adding the listener or starting anything when the given client id is
     * empty. The listener is queued and the renewing flag set before the activity starts, so they
     * are in place when it runs. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    private void startRenewalSsoActivity(Context context, String clientId, final OnRenewalSsoidListener listener, boolean showUi) {
        if (TextUtils.isEmpty(clientId)) {
            return;
        }
        RenewalSsoidInstance.instance.getListeners().add(listener);
        Intent intent = new Intent(context, RenewalSsoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_client_id", clientId);
        intent.putExtra("key_show_ui", showUi);
        RenewalSsoidInstance.instance.setRenewing(true);
        context.startActivity(intent);
    }

    /**
     * Runs once for each scheme because CookieManager keys cookies by URL. Any exception is logged
     * and swallowed, so the caller cannot tell whether the clear took effect.
     */
    public static void clearCookies(String host, Context context) {
        try {
            clearDomainCookies("http://" + host, CookieManager.getInstance(), context);
            clearDomainCookies("https://" + host, CookieManager.getInstance(), context);
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Overwrites every cookie name currently visible for the URL with the value -1, rather than
     * removing it, then flushes so the change is persisted. It returns without flushing when the
     * URL is empty or no named cookie is found.
     */
    private static void clearDomainCookies(String url, CookieManager manager, Context context) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String cookie = manager.getCookie(url);
        final List<String> cookieNames = parseCookieNames(cookie);
        if (cookieNames == null || cookieNames.isEmpty()) {
            return;
        }
        final int cookieNameSize = cookieNames.size();
        for (int i = 0; i < cookieNameSize; i++) {
            manager.setCookie(url, cookieNames.get(i) + "=-1");
        }
        manager.flush();
    }

    /**
     * Splits a Cookie header such as "a=1; b=2" into its names [a, b]. Pairs are trimmed, entries
     * without '=' are dropped, and only the text before the first '=' is kept. It returns null,
     * not an empty list, both for an empty header and when no pair has a name.
     */
    private static List<String> parseCookieNames(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return null;
        }
        String[] cookiePairs = cookie.split(";");
        int length = cookiePairs.length;
        for (int i = 0; i < length; i++) {
            cookiePairs[i] = cookiePairs[i].trim();
        }

        List<String> cookieNames = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            if (!TextUtils.isEmpty(cookiePairs[i]) && cookiePairs[i].contains("=")) {
                String[] kv = cookiePairs[i].split("=");
                cookieNames.add(kv[0]);
            }
        }

        return cookieNames.isEmpty() ? null : cookieNames;
    }

    /**
     * Checks a second time under the class lock, so concurrent first callers share one instance
     * instead of each creating their own.
     */
    public static SsoLoginAgent getInstance() {
        if (instance == null) {
            synchronized (SsoLoginAgent.class) {
                if (instance == null) {
                    instance = new SsoLoginAgent();
                }
            }
        }

        return instance;
    }

    /**
     * Unregisters any receiver left from an earlier init before registering a new one, so
     * networkReceiver holds at most one. If unregistering throws, the exception is logged and no
     * new receiver is registered on that call.
     */
    private final void registerNetworkReceiver(Context context) {
        try {
            if (networkReceiver != null) {
                context.unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
            networkReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            // Listens for the connectivity-change broadcast action; how changes are handled is
            // decided in NetworkReceiver.
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(networkReceiver, filter);
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Sends the account and password with a risk context built from the activity, then branches on
     * the response code. A 200 is split further by data type, several codes open dialogs, a
     * captcha fragment or other activities, and any unlisted code reports failure and reopens the
     * login screen. One attempt can call the listener more than once; for example, 20034 with
     * switch 2 calls onFailure and then onCancel.
     */
    final void pwdLogin(final Activity activity, final String account, final String pwd, final int requestCode, final OnLoginListener listener) {
        if (builder == null) {
            return;
        }
        // Created per call so its dialogs attach to this activity; the static field lets
        // cancelLogin reach it.
        dialogManager = new DialogManager(activity);
        // 使用接口登录
        LoginBiz loginBiz = new LoginBiz();
        // Start time for the duration that reportPv records. It is paired with the response code,
        // or with 3 when the request itself fails.
        final long pv4StartTime = SystemClock.uptimeMillis();
        loginBiz.pwdLogin2(account, pwd, Utils.buildDefaultRiskContext(activity))
                .compose(RxHelper.singleModeThread())
                .subscribe(new KNetObserver<LoginResponse>() {
                    @Override
                    public void onResult(final LoginResponse response) {
                        Utils.logDebug(SsoLoginAgent.this, "pwdLogin 使用接口登录请求成功，code：" + response.getCode() + "   msg:" + response.getMsg());
                        final int code = response.getCode();
                        final LoginResponse.Data data = response.getData();
                        final String msg = response.getMsg();
                        SsoCatUtil.reportPv("sso_login_pwd", response.getCode(), pv4StartTime);
                        switch (code) {
                            case 200: //登录接口请求成功
                                // The auth, lock and pass types are handled here. A 200 response
                                // of any other type calls no listener method at all. For auth the
                                // listener gets onFailure(null) first, so the host treats this
                                // attempt as finished while JTLoginActivity carries on with the
                                // second factor.
                                if ("auth".equals(data.getType())) {
                                    listener.onFailure(null);
                                    // 接口需要进行二次验证
                                    List<String> authWay = data.getAuthWay();
                                    String mobile = data.getMobile();
                                    String internationalCode = data.getInterCode();
                                    if (mobile == null) {
                                        mobile = "";
                                    }

                                    if (internationalCode == null) {
                                        internationalCode = "";
                                    }

                                    // The casts require getAuthWay and getFactorList to return
                                    // ArrayList instances; any other List type throws
                                    // ClassCastException here. A null mobile or inter code has
                                    // already been turned into an empty string.
                                    JTLoginActivity.startAuth(activity, account, (ArrayList<String>) authWay, requestCode, mobile, internationalCode, (ArrayList<AuthFactor>) data.getFactorList());
                                } else if ("lock".equals(data.getType())) {
                                    listener.onFailure(null);
                                    // 帐号锁定
                                    dialogManager.showAlert(msg);
                                } else if ("pass".equals(data.getType())) {

                                    // On pass, the ticket, its cookie name and the login cookies
                                    // are all stored before onSuccess, so the host's success
                                    // handler already sees the new session. The ticket itself
                                    // appears only as ****** in this log.
                                    Utils.logDebug(SsoLoginAgent.this, "接口方式登录成功 getTgc : " + (TextUtils.isEmpty(data.getTgc()) ? "" : "******") + ", getTgcCookieName :  " + data.getTgcCookieName());
                                    TgcManager.getInstance().setTgc(data.getTgc());
                                    // logout3 later searches the cookie header for the name saved
                                    // here under key_tgc_cookie.
                                    QuickPreferences.getInstance().putString("key_tgc_cookie", data.getTgcCookieName());
                                    CookieHelper.getInstance().setCookieFromLogin(data);
                                    writeCookieToLog("login");
                                    Gson gson = new Gson();
                                    // The result JSON carries the ssoid from the response, the app
                                    // id of the current host set, and the account as the user
                                    // typed it.
                                    String resultJson = gson.toJson(new LoginResult(data.getSsoid(), HostFactory.hosts.getAppId(), account));
                                    listener.onSuccess(resultJson);
                                }
                                break;
                            // Both codes show a two-button dialog. Confirming opens the
                            // forgot-password flow with mode 2 for 20003 and mode 1 for 20022,
                            // passing the response data along.
                            case 20003:
                            case 20022:
                                listener.onFailure(null);
                                dialogManager.showCustomAlert(msg, new DialogManager.OnCustomDialogListener() { // 取消 修改密码
                                    @Override
                                    public void onConfirm() {
                                        if (response.getCode() == 20022) {
                                            SsoHelper.openForgetPassword(activity, account, 1, response.getData());
                                        } else if (response.getCode() == 20003) {
                                            SsoHelper.openForgetPassword(activity, account, 2, response.getData());
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                }, "取消", "修改密码");

                                break;
                            // Opens IAMWarningActivity with the server message and the apply URL,
                            // or an empty string when there is none, then reports the server
                            // message as the failure.
                            case 20032: {
                                IAMWarningActivity.start(activity, code, data.getMessage(),
                                        !TextUtils.isEmpty(data.getApplyUrl()) ? data.getApplyUrl() : "");
                                listener.onFailure(msg);
                                break;
                            }
                            // The fragment is added without a container view. Confirming reruns
                            // pwdLogin with the same arguments, which creates a fresh
                            // DialogManager and request; cancelling reports onFailure(null).
                            // commitAllowingStateLoss lets the add proceed even after the activity
                            // has saved its state.
                            case 20020:
                            case 20024:
                                //弹出验证码界面
                                ImgAuthCodeFragment imgAuthCodeFragment = ImgAuthCodeFragment.newInstance(account);
                                imgAuthCodeFragment.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        try {
                                            pwdLogin(activity, account, pwd, requestCode, listener);
                                        } catch (Exception e) {
                                            Utils.logException(e);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        listener.onFailure(null);
                                    }
                                });
                                activity.getFragmentManager().beginTransaction().
                                        add(imgAuthCodeFragment, "SsoLoginAgent").
                                        commitAllowingStateLoss();
                                break;
                            // Confirming opens forgot-password with mode 0 and no response data;
                            // cancelling only closes the dialog.
                            case 20025:
                                listener.onFailure(null);
                                dialogManager.showCustomAlert(msg, new DialogManager.OnCustomDialogListener() { // 重新输入 忘记密码
                                    @Override
                                    public void onConfirm() {
                                        SsoHelper.openForgetPassword(activity, account, 0, null);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                }, activity.getString(R.string.re_input), activity.getString(R.string.forget_password));
                                break;
                            case 20026: {
                                listener.onFailure(null);
                                dialogManager.showAlert(msg);
                                break;
                            }
                            // Opens the same warning screen as 20032, but always with an empty
                            // apply URL.
                            case 20027: {
                                IAMWarningActivity.start(activity, code, data.getMessage(), "");
                                listener.onFailure(msg);
                                break;
                            }
                            // Reports the degraded-info string first. Switch 1 then opens the
                            // server's login URL in WebViewActivity with the same request code,
                            // switch 2 calls onCancel, and any other switch value does nothing
                            // more.
                            case 20034: {
                                listener.onFailure(activity.getString(R.string.degraded_info));
                                if (data.getSwitch() == 1) {
                                    WebViewActivity.start(activity, data.getLoginUrl(), requestCode, "", "");
                                } else if (data.getSwitch() == 2) {
                                    listener.onCancel();
                                }
                                break;
                            }
                            // Reports the server message, then falls back to the built-in login
                            // screen with the account prefilled and an empty code. An exception
                            // while starting that screen is only logged.
                            default:
                                listener.onFailure(msg);
                                try {
                                    startLoginActivity(activity, account, "", requestCode);
                                } catch (Exception e) {
                                    Utils.logException(e);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // Code 3 marks a transport failure in the report, kept apart from the
                        // server codes reported in onResult.
                        SsoCatUtil.reportPv("sso_login_pwd", 3, pv4StartTime);
                        Utils.logDebug(SsoLoginAgent.this, "使用接口登录请求失败 失败原因" + message);
                        listener.onFailure(message);
                    }

                    @Override
                    public void onStart(Disposable d) {
                        // Stored so cancelLogin can dispose this request.
                        disposable = d;
                    }

                });
    }

    /**
     * 使用账号密码登录，设备指纹为空时先重新获取
     */
    public void login(final Activity activity, final String account, final String pwd, final int requestCode, final OnLoginListener listener) {
        // Clears the in-memory ticket and both stored preference keys first, so a stale session is
        // dropped even when the input checks below fail.
        TgcManager.getInstance().setTgcInMemory("");
        QuickPreferences.getInstance().remove("key_tgc_cookie");
        QuickPreferences.getInstance().remove("device_management_key_sso");
        // With no Builder, or with a null account or password, the call returns silently; only
        // input that is blank after trimming gets the toast.
        if (builder != null && account != null && pwd != null) {
            if (!account.trim().isEmpty() && !pwd.trim().isEmpty()) {
                // When no device id is known yet, OneId is requested and pwdLogin runs from its
                // callback after the id is stored, so the login request carries it. Otherwise
                // pwdLogin runs at once.
                if (TextUtils.isEmpty(AppInfo.getInstance().getDeviceId())) {
                    Utils.logDebug(this, "使用借口登录，但是设备指纹为空，开始重新获取");
                    OneIdHandler oneIdHandler = OneIdHandler.getInstance(activity);
                    oneIdHandler.init();
                    oneIdHandler.getOneId(new IOneIdCallback() {
                        @Override
                        public final void call(String oneId) {
                            AppInfo.getInstance().setDeviceId(oneId);
                            try {
                                pwdLogin(activity, account, pwd, requestCode, listener);
                            } catch (Exception e) {
                                Utils.logException(e);
                            }
                        }
                    });
                } else {
                    pwdLogin(activity, account, pwd, requestCode, listener);
                }
                return;
            }
            Utils.logDebug(this, "使用接口登录，但是缺少了账号或者密码");
            Toast.makeText(activity, "请填写完整的帐号密码再尝试登陆", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects every ticket it can find before clearing local state, so the logout request can
     * still name them: the stored ticket plus matching values from the SSO host's cookies.
     * Cookies, ticket and preference keys are cleared before the request is sent, so the device is
     * logged out locally even if the server call fails. It also starts a refresh of the
     * select-account flag first.
     */
    public void logout3(Context context) {
        Utils.logDebug(this, "logout=========");
        if (builder == null) {
            return;
        }
        requestSelectAccountLogin();
        try {
            ArrayList<String> tgcList = new ArrayList<>();
            String spTgc = TgcManager.getInstance().getSPTgc();
            if (!TextUtils.isEmpty(spTgc)) {
                tgcList.add(spTgc);
            }

            // TGCN is the cookie name searched for when login never stored one under
            // key_tgc_cookie.
            String ssoTgcName = QuickPreferences.getInstance().getString("key_tgc_cookie", "TGCN");
            try {
                String tgcCookieValue = CookieManager.getInstance().getCookie("https://" + HostFactory.hosts.getSsoHost());
                if (!TextUtils.isEmpty(tgcCookieValue)) {
                    // The whole header is URL-decoded before splitting. Each ';' entry whose text
                    // contains the cookie name contributes the part between its first and second
                    // '='; for example, "TGCN=abc; x=1" adds abc.
                    tgcCookieValue = URLDecoder.decode(tgcCookieValue, "UTF-8");
                    if (!TextUtils.isEmpty(tgcCookieValue)) {
                        String[] temp = tgcCookieValue.split(";");
                        for (String s : temp) {
                            if (!TextUtils.isEmpty(s) && s.contains(ssoTgcName)) {
                                String[] split = s.split("=");
                                if (split.length > 1 && !TextUtils.isEmpty(split[1])) {
                                    tgcList.add(split[1]);
                                }
                            }
                        }
                    }

                }
            } catch (Throwable throwable) {
                // A parsing failure is logged, and logout continues with whatever tickets were
                // collected up to that point.
                Utils.logException(throwable);
            }

            // Runs only after the cookie values above were read; it clears both schemes of the SSO
            // host through the application context.
            clearCookies(HostFactory.hosts.getSsoHost(), context.getApplicationContext());
            TgcManager.getInstance().clearTgc();
            QuickPreferences.getInstance().remove("key_tgc_cookie");
            QuickPreferences.getInstance().remove("device_management_key_sso");

            // The list is sent as collected. It can be empty, or hold the same ticket twice when
            // the preference and the cookie agree.
            LogoutRequest logoutRequest = new LogoutRequest(tgcList, Utils.buildDefaultRiskContext(context));
            final long pv4StartTime = SystemClock.uptimeMillis();

            RetrofitManager.getInstance().getService(HostFactory.hosts.getSsoBaseUrl()).logout(logoutRequest)
                    .compose(RxHelper.singleModeThread())
                    .subscribe(new KNetObserver() {
                        @Override
                        public void onResult(Object result) {
                            SsoCatUtil.reportPv("sso_account_logout", 200, pv4StartTime);
                            Utils.logDebug(SsoLoginAgent.this, "退出登录完成");
                        }

                        @Override
                        public void onFailure(String message) {
                            SsoCatUtil.reportPv("sso_account_logout", 3, pv4StartTime);
                            Utils.logDebug(SsoLoginAgent.this, "退出登录失败" + message);
                        }

                        @Override
                        public void onStart(Disposable d) {

                        }
                    });

        } catch (Exception e) {
            Utils.logException(e);
        }

    }

    /**
     * Clears the ticket and both preference keys with no network call and no cookie clearing,
     * unlike logout3.
     */
    public void clearLoginState() {
        TgcManager.getInstance().clearTgc();
        QuickPreferences.getInstance().remove("key_tgc_cookie");
        QuickPreferences.getInstance().remove("device_management_key_sso");
    }

    public void openDeviceManagement(Activity activity) {
        if (builder == null) {
            return;
        }
        DeviceManagementActivity.start(activity);
    }

    /**
     * Drops the in-memory ticket and preference keys even when no Builder is set, then picks a
     * screen from GlobalLoginPattern. Pattern 1 opens password login with the given account and
     * code, pattern 2 opens one of two phone-verification screens, and any other pattern opens
     * nothing.
     */
    public final void startLoginActivity(Activity activity, String account, String code, int requestCode) {
        TgcManager.getInstance().setTgcInMemory("");
        QuickPreferences.getInstance().remove("key_tgc_cookie");
        QuickPreferences.getInstance().remove("device_management_key_sso");
        if (builder == null) {
            return;
        }
        Utils.logDebug(this, "startLoginActivity deviceId : " + AppInfo.getInstance().getDeviceId());
        if (1 == GlobalLoginPattern.getLoginPattern()) {
            JTLoginActivity.startLoginWithPassword(activity, 1, account, code, requestCode);
        } else if (2 == GlobalLoginPattern.getLoginPattern()) {
            // smsVerify is set to true first, so the check below depends only on
            // selectAccountLogin. When that flag is off, smsVerify becomes false, and
            // isSelectAccountLoginEnabled keeps returning false until this branch runs again.
            smsVerify = true;
            if (SsoLoginAgent.getInstance().isSelectAccountLoginEnabled()) {
                smsVerify = true;
                VerifySMSAndPhoneActivity.startLoginResultReturnForResult(activity, "", requestCode);
            } else {
                smsVerify = false;
                VerifyAccountAndPhoneActivity.startWithLoginResultForResult(activity, "", requestCode);
            }

        }
    }

    /**
     * Copies the TGCX cookie value into TgcManager. The value runs from just after "TGCX=" (5
     * characters) up to the next ';', so "a=1; TGCX=abc; b=2" gives abc. A TGCX value with no ';'
     * after it, or an empty value, leaves the stored ticket unchanged; errors are logged.
     */
    public void syncTgcFromCookie() {
        try {
            String cookie = CookieManager.getInstance().getCookie(HostFactory.hosts.getSsoHost());
            if (!TextUtils.isEmpty(cookie)) {
                int indexStart = cookie.indexOf("TGCX=");
                if (indexStart > -1) {
                    String tgcStr = cookie.substring(indexStart + 5);
                    if (tgcStr.contains(";")) {
                        int indexEnd = tgcStr.indexOf(';');
                        String newTgc = tgcStr.substring(0, indexEnd);
                        if (!TextUtils.isEmpty(newTgc)) {
                            TgcManager.getInstance().setTgc(newTgc);
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            Utils.logException(throwable);
        }
    }

    /**
     * Logs the full cookie header of the SSO host for both schemes under the given tag. It is
     * called after password login and after renewal.
     */
    public void writeCookieToLog(String tag) {
        String domain = "http://" + HostFactory.getHosts().getSsoHost();
        String rawCookie = CookieManager.getInstance().getCookie(domain);
        Utils.logDebug(this, "writeCookieToLog cookie： " + tag + " -- " + domain + " = " + rawCookie);

        String httpsDomain = "https://" + HostFactory.getHosts().getSsoHost();
        rawCookie = CookieManager.getInstance().getCookie(httpsDomain);
        Utils.logDebug(this, "writeCookieToLog cookie：" + tag + " -- " + httpsDomain + " = " + rawCookie);
    }

    ///////////////////////////////////////////////////////////////////////////
    // public api
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 取消登录
     * 注意取消登录会取消当前进行的网络请求
     */
    public void cancelLogin() throws Exception {

        // Throws when called before init. Only the pwdLogin subscription stored in disposable is
        // disposed; changeAccount, account-list and renewal requests keep running.
        if (builder == null) {
            throw new Exception("必须通过Builder配置参数并初始化");
        }
        Utils.logDebug(this, "使用接口登录被取消了");
        if (disposable != null) {
            disposable.dispose();
        }

        if (dialogManager != null) {
            dialogManager.dismissDialogs();
        }
    }

    /**
     * 切换账号接口
     */
    public void changeAccount(Activity context, String sortSeq, long pwd, OnChangeAccountListenter onSwitchAccountListenter) {
        // Returns without calling the listener when no Builder is set. The request uses the
        // current ticket from TgcManager, the sort sequence, and the numeric pwd converted to a
        // string.
        if (getBuilder() == null) {
            return;
        }

        LoginBiz loginBiz = new LoginBiz();
        final long pv4StartTime = SystemClock.uptimeMillis();
        loginBiz.changeAccount(new AccountListRequestDTO(TgcManager.getInstance().getTgc(), sortSeq, String.valueOf(pwd), Utils.buildDefaultRiskContext(context)))
                .compose(RxHelper.singleModeThread())
                .subscribe(new KNetObserver<LoginResponse>() {
                    @Override
                    public void onResult(LoginResponse response) {
                        try {
                            SsoCatUtil.reportPv("sso_login_change_account", response.getCode(), pv4StartTime);
                            Utils.logDebug(SsoLoginAgent.this, "changeAccount getCode : " + response.getCode());
                            // On 200, the new account's ticket, cookie name and cookies replace
                            // the old ones before onSuccess. This mirrors pwdLogin's pass branch,
                            // except that the account is taken from the response.
                            if (200 == response.getCode()) {
                                LoginResponse.Data data = response.getData();
                                Utils.logDebug(SsoLoginAgent.this, "changeAccount getTgc : " + (TextUtils.isEmpty(data.getTgc()) ? "" : "******"));
                                TgcManager.getInstance().setTgc(data.getTgc());
                                QuickPreferences.getInstance().putString("key_tgc_cookie", data.getTgcCookieName());
                                CookieHelper.getInstance().setCookieFromLogin(data);
                                Gson gson = new Gson();
                                String resultJson = gson.toJson(new LoginResult(data.getSsoid(), HostFactory.hosts.getAppId(), data.getAccount()));

                                if (onSwitchAccountListenter != null) {
                                    onSwitchAccountListenter.onSuccess(resultJson);
                                }
                            } else {
                                if (onSwitchAccountListenter != null) {
                                    onSwitchAccountListenter.onFailed(response.getCode(), response.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            // An exception while handling the response, such as a null data
                            // object, is reported with code 2 and passed on as onFailed(-1, ...).
                            SsoCatUtil.reportPv("sso_login_change_account", 2, pv4StartTime);
                            if (onSwitchAccountListenter != null) {
                                onSwitchAccountListenter.onFailed(-1, "未知错误");
                            }
                            Utils.logException(e);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        SsoCatUtil.reportPv("sso_login_change_account", 3, pv4StartTime);
                        if (onSwitchAccountListenter != null) {
                            // -1 marks a transport failure, separate from the server codes passed
                            // on in onResult.
                            onSwitchAccountListenter.onFailed(-1, message);
                        }
                    }

                    @Override
                    public void onStart(Disposable d) {

                    }
                });
    }

    /**
     * 获取账号列表
     */
    public void getAccountList(Activity context, String pr, OnGetAccountListener onGetAccountListener) {

        // Sends the same ticket-based request as changeAccount, with pr as the second field. The
        // listener may be null; results are then only reported.
        if (getBuilder() == null) {
            return;
        }

        LoginBiz loginBiz = new LoginBiz();
        final long pv4StartTime = SystemClock.uptimeMillis();
        loginBiz.getAccountList(new AccountListRequestDTO(TgcManager.getInstance().getTgc(), pr, Utils.buildDefaultRiskContext(context)))
                .compose(RxHelper.singleModeThread())
                .subscribe(new KNetObserver<AccountListResponse>() {
                    @Override
                    public void onResult(AccountListResponse response) {
                        SsoCatUtil.reportPv("sso_get_account_list", response.getCode(), pv4StartTime);
                        if (200 == response.getCode()) {
                            if (onGetAccountListener != null) {
                                onGetAccountListener.onSuccess(response.getData());
                            }
                        } else {
                            if (onGetAccountListener != null) {
                                onGetAccountListener.onFailed(response.getCode(), response.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        SsoCatUtil.reportPv("sso_get_account_list", 3, pv4StartTime);
                        if (onGetAccountListener != null) {
                            onGetAccountListener.onFailed(-1, message);
                        }
                    }

                    @Override
                    public void onStart(Disposable d) {

                    }
                });
    }

    /**
     * 获取国际化区号
     *
     * @param listener 数据回调
     */
    public void getCountryCodes(GetCountryCodeListener listener) {
        // Builds the whole list synchronously and calls the listener on the caller's thread.
        if (listener == null) {
            return;
        }

        //使用pinyin4j库取中文名首字母进行排序
        List<CountryCode> codeList = new ArrayList<>();
        List<String> pyHeader = new ArrayList<>();
        for (InterCode code : InterCode.values()) {
            // The index letter is the first letter of the first pinyin reading of the Chinese
            // name's first character, upper-cased. For a name starting with 中, pinyin4j gives
            // zhong1, so the letter is Z; every Chinese name must therefore be non-empty.
            CountryCode countryCode = new CountryCode(code.getEn_name(), code.getCh_name(),
                    code.getCode(), String.valueOf(PinyinHelper.toHanyuPinyinStringArray(code.getCh_name().charAt(0))[0].charAt(0)).toUpperCase());
            codeList.add(countryCode);
            // pyHeader keeps each letter only once, in first-seen order until the sort below.
            if (!pyHeader.contains(countryCode.getPyFirst())) {
                pyHeader.add(countryCode.getPyFirst());
            }
        }
        Collections.sort(pyHeader);
        // Collections.sort is stable, so countries that share a letter keep their InterCode
        // declaration order.
        Collections.sort(codeList, new Comparator<CountryCode>() {
            @Override
            public int compare(CountryCode arg0, CountryCode arg1) {
                return arg0.getPyFirst().compareToIgnoreCase(arg1.getPyFirst());
            }
        });
        listener.onCountryCodesLoaded(codeList, pyHeader);
    }

    public Builder getBuilder() {
        return builder;
    }

    /**
     * Builder设置参数初始化
     *
     * @return 实例
     */
    public final SsoLoginAgent initSdk(Context context, int hostAppId, HostType hostType, Builder builder) {
        // Stores the host app id and starts Raptor and the monitor with the host type's name, then
        // runs the shared setup in init6.
        Utils.logDebug(this, "初始化sso sdk");
        AppInfo.getInstance().setHostAppId(hostAppId);
        Raptor.init(context, hostType.name());
        SsoCatMonitorManager.getInstance().init(context, hostAppId);
        return init6(context, hostType, builder);
    }

    /**
     * Builder设置参数初始化
     * sdk初始化
     *
     * @return 实例
     */
    public final SsoLoginAgent init6(final Context context, final HostType hostType, final Builder builder) {
        // Stores the Builder and host type and initialises the network and preference singletons
        // with the application context. It then registers the connectivity receiver, starts a
        // background device-id fetch, installs global RxJava and Yoda hooks, and finally refreshes
        // the select-account flag. The builder must not be null, because its client id is read
        // first.
        Utils.logDebug(this, "初始化sso sdk");
        Map<String, Object> map = AnalyseUtils.newParamMap();
        map.put("clientid", builder.getClientId());
        AnalyseUtils.recordDefaultClick(context, "b_oa_869hzay2_mc", map);

        // Set before anything that reads getBuilder, notably requestSelectAccountLogin at the end.
        this.builder = builder;
        HostFactory.setHostType(hostType);
        RetrofitManager.getInstance().init(context.getApplicationContext());
        // Must run before requestSelectAccountLogin, which reads and writes QuickPreferences.
        QuickPreferences.getInstance().init(context.getApplicationContext());

        registerNetworkReceiver(context.getApplicationContext());

        // OneId is initialised off the calling thread, and an id is requested only when none is
        // stored. The result, empty or not, is written to AppInfo and reported as 0 or 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OneIdHandler oneIdHandler = OneIdHandler.getInstance(context.getApplicationContext());
                oneIdHandler.init();
                String deviceId = AppInfo.getInstance().getDeviceId();
                Utils.logDebug(SsoLoginAgent.this, "init deviceId : " + deviceId);
                // 设备指纹为空时获取OneId
                if (TextUtils.isEmpty(deviceId)) {
                    oneIdHandler.getOneId(new IOneIdCallback() {
                        @Override
                        public void call(String oneId) {
                            Utils.logDebug(this, "init  oneId : " + oneId);
                            if (TextUtils.isEmpty(oneId)) {
                                SsoCatUtil.reportWithCommonParams("StartGetOneID", 0.0F);
                            } else {
                                SsoCatUtil.reportWithCommonParams("StartGetOneID", 1.0F);
                            }
                            AppInfo.getInstance().setDeviceId(oneId);
                        }
                    });
                }
            }
        }).start();

        // 添加全局的异常捕捉
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Installed process-wide, replacing any RxJava error handler set elsewhere in the
                // app. Errors that cannot be delivered are logged instead of being rethrown.
                Utils.logException(throwable);
            }
        });

        // 指纹信息传空
        YodaPlugins.getInstance().registerFingerPrintHook(new FingerPrintHook() {
            @Override
            public String getFingerPrint() {
                // Every Yoda request receives an empty fingerprint.
                return "";
            }
        });

        // 按当前环境返回yoda的网络环境
        YodaPlugins.getInstance().registerNetEnvHook(new NetEnvHook() {
            @Override
            public int getNetEnv() {
                // Maps the current host set to Yoda's environment number: prod 1, ST 2, PPE and
                // Dev 3, Test 5, and any other set 5.
                HostFactory.Hosts hosts = HostFactory.getHosts();
                if (hosts instanceof HostFactory.ProdHosts) {
                    return 1;
                } else if (hosts instanceof HostFactory.STHosts) {
                    return 2;
                } else if (hosts instanceof HostFactory.TestHosts) {
                    return 5;
                } else if (hosts instanceof HostFactory.PpeHosts) {
                    return 3;
                } else if (hosts instanceof HostFactory.DevHosts) {
                    return 3;
                } else {
                    return 5;
                }
            }
        });

        //请求是否支持可选账号登录
        requestSelectAccountLogin();

        return this;
    }

    /**
     * ssoid续期
     */
    public void renewalSsoidWithId(Context context, String clientId, OnRenewalSsoidListener listener) {
        // Exchanges the stored ticket for an ssoid; when clientId is empty nothing happens and the
        // listener is never called. The map step saves the returned ticket to TgcManager and as a
        // cookie for both schemes before the subscriber sees the response. Listener callbacks
        // therefore run with the new ticket already in place.
        Utils.logDebug(this, "renewalSsoid ssoid续期");
        IAuthorizationBiz authorizationBiz = new AuthorizationBiz();
        if (!TextUtils.isEmpty(clientId)) {
            Utils.logDebug(this, "renewalSsoid 1 getTgc() = " + (TextUtils.isEmpty(TgcManager.getInstance().getTgc()) ? "" : "******"));
            TgcLoginRequest tgcLoginRequest = new TgcLoginRequest(clientId,
                    TgcManager.getInstance().getTgc(), Utils.buildDefaultRiskContext(context));
            final long pv4StartTime = SystemClock.uptimeMillis();
            // observeOn(mainThread) comes before map, so the cookie writes inside map run on the
            // main thread.
            authorizationBiz.getSsoId2(tgcLoginRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    map(new Function<TgcLoginResponse, Object>() {
                        @Override
                        public Object apply(TgcLoginResponse tgcLoginResponse) {
                            try {
                                Utils.logDebug(SsoLoginAgent.this, "renewalSsoid apply response = " + tgcLoginResponse.toString());
                                // Any exception here is caught and logged, so the subscriber still
                                // receives the response.
                                if (tgcLoginResponse.getCode() == 200) {
                                    TgcManager.getInstance().setTgc(tgcLoginResponse.getData().getTgc());
                                    //使用cookieManager的方式同步更新TGC信息
                                    CookieManager cookieManager = CookieManager.getInstance();
                                    cookieManager.setAcceptCookie(true);
                                    try {
                                        long tgcExpTime = tgcLoginResponse.getData().getTgcCookieExpireTime();
                                        // The expiry is in seconds: 3600 becomes a Date one hour
                                        // from now, appended as the Expires attribute in
                                        // Date.toString form.
                                        Date date = new Date(System.currentTimeMillis() + tgcExpTime * 1000);
                                        String cookieString = "" + date;
                                        // The ticket is URL-encoded. If encoding fails neither
                                        // cookie is set, but flush and logging still run.
                                        cookieManager.setCookie("http://" + HostFactory.hosts.getSsoHost(),
                                                tgcLoginResponse.getData().getTgcCookieName() + "=" + URLEncoder.encode(tgcLoginResponse.getData().getTgc(), "UTF-8") + ";Expires=" + cookieString,
                                                new ValueCallback<Boolean>() {
                                                    @Override
                                                    public void onReceiveValue(Boolean value) {
                                                        Utils.logDebug(SsoLoginAgent.this, "renewalSsoid http setCookie  = " + value);
                                                    }
                                                });
                                        cookieManager.setCookie("https://" + HostFactory.hosts.getSsoHost(),
                                                tgcLoginResponse.getData().getTgcCookieName() + "=" + URLEncoder.encode(tgcLoginResponse.getData().getTgc(), "UTF-8") + ";Expires=" + cookieString,
                                                new ValueCallback<Boolean>() {
                                                    @Override
                                                    public void onReceiveValue(Boolean value) {
                                                        Utils.logDebug(SsoLoginAgent.this, "renewalSsoid https setCookie  = " + value);
                                                    }
                                                });
                                    } catch (UnsupportedEncodingException e) {
                                        Utils.logException(e);
                                    }
                                    // Flushing persists both cookies before they are logged.
                                    cookieManager.flush();
                                    writeCookieToLog("renewalSsoid");
                                }
                            } catch (Throwable e) {
                                Utils.logException(e);
                            }
                            return tgcLoginResponse;
                        }
                    }).
                    compose(RxHelper.singleModeThread())
                    .subscribe(new KNetObserver<TgcLoginResponse>() {
                        @Override
                        public void onResult(TgcLoginResponse response) {
                            // Only a 200 with a non-empty ssoid counts as success, and onSuccess
                            // is followed by onTgcLoginResponse with the full response. A 200
                            // without an ssoid reports code 1 and calls onFailed(-2).
                            if (response.getCode() == 200) {
                                if (!TextUtils.isEmpty(response.getData().getSsoid())) {
                                    SsoCatUtil.reportPv("sso_get_ssoid", response.getCode(), pv4StartTime);
                                    if (listener != null) {
                                        Utils.logDebug(SsoLoginAgent.this, "ssoid续期成功");
                                        listener.onSuccess(response.getData().getSsoid(), response.getData().getSsoIdExpireTime(), response.getData().getFirstLoginType());
                                        listener.onTgcLoginResponse(response);
                                    }
                                } else {
                                    SsoCatUtil.reportPv("sso_get_ssoid", 1, pv4StartTime);
                                    if (listener != null) {
                                        listener.onFailed(-2, "登录信息为空");
                                    }
                                    Utils.logDebug(SsoLoginAgent.this, "ssoid续期接口请求成功，但是ssoid为空");
                                }
                            } else if (response.getCode() == 20102) {
                                // 20102 gets a fixed expired-ticket message in place of the
                                // server's message.
                                SsoCatUtil.reportPv("sso_get_ssoid", response.getCode(), pv4StartTime);
                                if (listener != null) {
                                    listener.onFailed(response.getCode(), "tgc已过期，请重新登录");
                                }
                                Utils.logDebug(SsoLoginAgent.this, "ssoid续期失败，错误码" + response.getCode() + ",错误信息" + response.getMsg());
                            } else {
                                SsoCatUtil.reportPv("sso_get_ssoid", response.getCode(), pv4StartTime);
                                if (listener != null) {
                                    listener.onFailed(response.getCode(), response.getMsg());
                                }
                                Utils.logDebug(SsoLoginAgent.this, "ssoid续期失败，错误码" + response.getCode() + ",错误信息" + response.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            SsoCatUtil.reportPv("sso_get_ssoid", 3, pv4StartTime);
                            if (listener != null) {
                                // -1 marks a transport failure.
                                listener.onFailed(-1, message);
                            }
                            Utils.logDebug(SsoLoginAgent.this, "ssoid续期接口请求失败，错误信息" + message);
                        }

                        @Override
                        public void onStart(Disposable d) {

                        }
                    });
        }

    }

    /**
     * 使用Builder中的clientId进行ssoid续期
     */
    public void renewalSsoid(Context context, OnRenewalSsoidListener listener) {
        // Returns without calling the listener when no Builder is set.
        if (builder == null) {
            return;
        }
        String clientId = builder.getClientId();
        renewalSsoidWithId(context, clientId, listener);
    }

    /**
     * 续期接口，无页面
     */
    public void renewalSsoidWithIdSilently(Context context, String clientId, OnRenewalSsoidListener listener) {
        // Hands renewal to RenewalSsoActivity with its UI hidden. The listener is queued on
        // RenewalSsoidInstance, and nothing starts when clientId is empty.
        startRenewalSsoActivity(context, clientId, listener, false);
    }

    /**
     * 续期接口，无页面
     */
    public void renewalSsoidSilently(Context context, OnRenewalSsoidListener listener) {
        // Reads the client id from builder directly, so init must have run first.
        startRenewalSsoActivity(context, builder.getClientId(), listener, false);
    }

    /**
     * 续期接口，有页面
     */
    public void renewalSsoidShowUi(Context context, OnRenewalSsoidListener listener) {
        // Same as the silent form, but RenewalSsoActivity is told to show its UI.
        startRenewalSsoActivity(context, builder.getClientId(), listener, true);
    }

    /**
     * 续期接口，有页面
     */
    public void renewalSsoidWithIdShowUi(Context context, String clientId, OnRenewalSsoidListener listener) {
        startRenewalSsoActivity(context, clientId, listener, true);
    }

    public boolean isSelectAccountLoginEnabled() {
        // True only when the server allows account selection and the last startLoginActivity did
        // not switch to the account-and-phone screen.
        final boolean pwdSms = selectAccountLogin && smsVerify;
        return pwdSms;
    }

    /**
     * Loads the cached flag at once, so callers get the last known value while the request is in
     * flight. The field and preference are overwritten only on a 200 response; failures and other
     * codes keep the cached value. With an empty client id, only the cached value is loaded.
     */
    public void requestSelectAccountLogin() {
        if (getBuilder() == null) {
            return;
        }
        String clientid = getBuilder().getClientId();
        selectAccountLogin = QuickPreferences.getInstance().getBoolean("EnableSelectAccountLogin", false);
        Utils.logDebug(this, "enableSelectAccountLogin clientId : " + clientid + ", enableSelectAccountLogin : " + selectAccountLogin);
        if (!TextUtils.isEmpty(clientid)) {
            final long pv4StartTime = SystemClock.uptimeMillis();
            RetrofitManager.getInstance().getService(HostFactory.hosts.getSsoBaseUrl())
                    .enableSelectAccountLogin(clientid).compose(RxHelper.singleModeThread())
                    .subscribe(new KNetObserver<EnableAccountResponse>() {
                        @Override
                        public void onResult(EnableAccountResponse response) {
                            SsoCatUtil.reportPv("sso_enable_select_account", response.getCode(), pv4StartTime);
                            Utils.logDebug(SsoLoginAgent.this, "enableSelectAccountLogin res : " + response.toString());
                            if (response.getCode() == 200) {
                                selectAccountLogin = response.getData().getEnableSelectAccountLogin();
                                QuickPreferences.getInstance().putBoolean("EnableSelectAccountLogin", selectAccountLogin);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            SsoCatUtil.reportPv("sso_enable_select_account", 3, pv4StartTime);
                            Utils.logDebug(this, "enableSelectAccountLogin error : " + message);
                        }

                        @Override
                        public void onStart(Disposable d) {

                        }
                    });
        }
    }

    /**
     * Starts Statistics and Logan with the given context; nothing else in this class calls it.
     */
    public final void initStatistics(Context context) {
        Statistics.initStatistics(context);
        Logan.init(context, 41);
    }

    /**
     * Collects the host's settings. build checks clientId and hostAppId, then hands this object to
     * initSdk, which keeps it as the agent's builder. The maps are LinkedHashMap, so buttons,
     * contacts and agreements keep insertion order.
     */
    public static class Builder {
        private boolean showBackButton = true;
        private boolean cancelable = false;
        private boolean showRegister = true;
        private boolean contactRequired = true;
        private boolean dialogStyle = false;
        private String clientId = "";
        private String appName = "";
        /**
         * Used by build when setHostType is never called.
         */
        private HostType hostType = HostType.PPE;
        /**
         * With the default of -1, build returns null until setHostAppId2 sets a positive id.
         */
        private int hostAppId = -1;
        private Map<String, String> extraParams = new LinkedHashMap<>();
        private Map<String, String> contacts = new LinkedHashMap<>();//至多3组联系方式，key为显示名称，value为协议内容
        private Map<String, View.OnClickListener> buttons = new LinkedHashMap<>();

        private int requestCode = -1; //默认填-1
        private String themeColor = "#FFD100";
        private int themeResId = -1; //-1 keeps each screen's own theme
        private String loginTitle = "";
        private String entranceTitle = "";
        private boolean showLogo = true;
        private boolean showMore = true;
        private boolean authFirstEnabled = false;
        private boolean supportCasLogin = false;
        private String nativeClientId = "";
        private Map<String, String> agreements = new LinkedHashMap<>();//协议名称 -> 协议链接

        public Builder() {
        }

        public Builder setHostType(HostType type) {
            hostType = type;
            return this;
        }

        /**
         * 设置当前客户端Id
         *
         * @param clientId 站点应用ID
         * @return {@code Builder}
         */
        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        /**
         * 设置当前客户端名称
         *
         * @param name 站点名称
         * @return {@code Builder}
         */
        public Builder setAppName(String name) {
            this.appName = name;
            return this;
        }

        /**
         * 设置requestCode
         *
         * @param code requestCode
         * @return {@code Builder}
         */
        public Builder setRequestCode(int code) {
            requestCode = code;
            return this;
        }

        /**
         * 设置主题色
         *
         * @param color
         * @return {@code Builder}
         */
        public Builder setThemeColor(String color) {
            themeColor = color;
            return this;
        }


        /**
         * Must be given a positive value, or build returns null.
         */
        public Builder setHostAppId2(int hostAppId) {
            this.hostAppId = hostAppId;
            return this;
        }

        /**
         * 是否显示返回按钮
         *
         * @param need
         * @return {@code Builder}
         */
        public Builder setShowBackButton(boolean need) {
            showBackButton = need;
            return this;
        }

        public Builder setContactRequired(boolean required) {
            this.contactRequired = required;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setDialogStyle(boolean dialogStyle) {
            this.dialogStyle = dialogStyle;
            return this;
        }

        /**
         * 是否显示注册按钮
         *
         * @param show
         * @return {@code Builder}
         */
        public Builder setShowRegister(boolean show) {
            this.showRegister = show;
            return this;
        }

        /**
         * 添加自定义功能按钮，最多3个
         *
         * @param name     显示的字符串，按GB2312编码不超过12字节
         * @param listener 监听
         * @return
         */
        public Builder addButton(String name, View.OnClickListener listener) {
            // Name and listener are both required. The length check re-reads the GB2312 bytes as
            // ISO-8859-1 so each byte becomes one char: an ASCII letter counts 1 and a Chinese
            // character 2, allowing at most 12 letters or 6 Chinese characters. Over-long names
            // and buttons past the third are dropped silently, while fewer than 3 exist a repeated
            // name replaces its listener.
            if (!TextUtils.isEmpty(name) && listener != null) {
                try {
                    final String content = new String(name.getBytes("GB2312"), "ISO-8859-1");
                    final int len = content.length();
                    //中文算2个字节
                    if (buttons.size() < 3 && len <= 12) {
                        buttons.put(name, listener);
                    }
                } catch (UnsupportedEncodingException e) {
                    Utils.logException(e);
                }
            }
            return this;
        }

        /**
         * 添加默认联系方式
         *
         * @return {@code Builder}
         */
        public Builder addDefaultContacts() {
            // These two entries bypass the three-entry check in addContact; after them, addContact
            // accepts one more contact at most.
            contacts.put("发邮件给 6000", "mailto:helpdesk@mail.example");
            contacts.put("打电话给 6000", "tel:000-00000000");
            return this;
        }

        /**
         * 添加自定义联系方式，最多3组
         *
         * @param name     显示的联系方式
         * @param protocol 协议方式，如mailto:或tel:
         * @return {@code Builder}
         */
        public Builder addContact(String name, String protocol) {
            // The limit is checked before the name is validated. A name already present overwrites
            // its protocol without growing the map.
            if (contacts.size() >= 3) {
                //只能设置3组联系方式
                return this;
            }
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(protocol)) {
                contacts.put(name, protocol);
            }
            return this;
        }

        /**
         * 添加其他额外的参数
         *
         * @param key   key
         * @param value value
         * @return {@code Builder}
         */
        public Builder addExtraParam(String key, String value) {
            // Entries with an empty key or value are ignored, and a repeated key replaces the
            // earlier value.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return this;
            }

            extraParams.put(key, value);
            return this;
        }

        /**
         * Returns the live map, so the caller's changes affect this Builder; getButtons and
         * getContacts behave the same way.
         */
        public Map<String, String> getExtraParams() {
            return extraParams;
        }

        public String getClientId() {
            return clientId;
        }

        public int getHostAppId() {
            return hostAppId;
        }

        public boolean isShowBackButton() {
            return showBackButton;
        }

        public boolean isShowRegister() {
            return showRegister;
        }

        public String getAppName() {
            return appName;
        }

        public Map<String, View.OnClickListener> getButtons() {
            return buttons;
        }

        /**
         * Returns false when contacts are not required, even if some were added; otherwise it
         * returns true only when at least one contact exists.
         */
        public boolean hasValidContacts() {
            if (!contactRequired || contacts.size() <= 0) {
                return false;
            }
            return true;
        }

        public boolean isDialogStyle() {
            return dialogStyle;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public String getThemeColor() {
            return themeColor;
        }

        /**
         * 生成实例并初始化，clientId为空或hostAppId无效时返回null
         *
         * @param context context
         * @return 实例
         */
        public SsoLoginAgent build(Context context) {
            // Returns null instead of throwing when clientId is empty or hostAppId is not
            // positive, so callers must check the result. Each successful build reinitialises the
            // shared singleton with this Builder.
            Utils.logDebug(this, "build client: " + clientId + ", hostType: " + hostType + ", hostAppId:" + hostAppId);
            if (TextUtils.isEmpty(clientId)) {
                return null;
            }

            if (hostAppId <= 0) {
                return null;
            }

            return SsoLoginAgent.getInstance().initSdk(context, hostAppId, hostType, this);
        }

        public Map<String, String> getContacts() {
            return contacts;
        }

        public int getThemeResId() {
            return themeResId;
        }

        public String getLoginTitle() {
            return loginTitle;
        }

        public String getEntranceTitle() {
            return entranceTitle;
        }

        public boolean isShowLogo() {
            return showLogo;
        }

        public boolean isShowMore() {
            return showMore;
        }

        /**
         * Whether a required second factor is checked first, before the account form.
         */
        public boolean isAuthFirstEnabled() {
            return authFirstEnabled;
        }

        public boolean isSupportCasLogin() {
            return supportCasLogin;
        }

        /**
         * Sent as the native-client-id header of every login request.
         */
        public String getNativeClientId() {
            return nativeClientId;
        }

        public Map<String, String> getAgreements() {
            return agreements;
        }
    }
}
