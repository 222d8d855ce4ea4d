/*
 * Runs the native login flow: each public method sends one request through LoginBiz or
 * AccountAuthBiz, reports the outcome with SsoCatUtil.reportPv using a start time taken just
 * before the call, and turns the response into ILoginView callbacks. The password path is a chain:
 * loadChannelAndLogin checks the account's channel, then either hands a non-"sso" channel to the
 * view or goes on to loadEncryptionKeyAndLogin. That step encrypts the password when a key arrives
 * and then calls loginByPassword. Password, auth-password and third-party logins all end in
 * handleLoginResult. Each subscription adds its Disposable to the inherited disposables collection
 * when it starts.
 */
package com.meituan.ssologin.presenter;

import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.biz.impl.AccountAuthBiz;
import com.meituan.ssologin.biz.impl.LoginBiz;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.AccountChannelLoginRequest;
import com.meituan.ssologin.entity.response.AccountChannelResponseVO;
import com.meituan.ssologin.entity.response.DegradedResponse;
import com.meituan.ssologin.entity.response.EncryptionKeyResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.LoginWaysResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.utils.AesUtil;
import com.sankuai.common.utils.MD5;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.ssocat.SsoCatUtil;
import com.meituan.ssologin.view.api.ILoginView;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class LoginPresenter extends BasePresenter {

    /**
     * Target of every callback below, set once in the constructor and never replaced.
     */
    private ILoginView view;
    /**
     * Serves the channel, degrade-switch, encryption-key, password, login-ways and third-party
     * requests; accountAuthBiz is used only by authPasswordLogin.
     */
    private LoginBiz loginBiz;
    private AccountAuthBiz accountAuthBiz;

    public LoginPresenter(ILoginView view) {
        this.view = view;
        loginBiz = new LoginBiz();
        accountAuthBiz = new AccountAuthBiz();
    }

    /**
     * Looks up the account's login channel without starting a login. Only a 200 reply whose data
     * has a non-"sso" channel and a non-empty url reaches the view. Every other outcome, failure
     * included, is only reported, unlike loadChannelAndLogin, which goes on to the password step.
     */
    public void fetchCurrentChannel(final String account, final RiskRuleLoginContext riskKey) {
        final long startTime = SystemClock.uptimeMillis();
        loginBiz.getAccountChannelInfo2(account, "", "", riskKey)
                .compose(RxHelper.singleModeThread())
                .subscribe(new KNetObserver<AccountChannelResponseVO>() {
                    @Override
                    public void onResult(AccountChannelResponseVO code) {
                        // Reported before the code check, so non-200 server replies are counted
                        // with their own code.
                        SsoCatUtil.reportPv("sso_get_current_channel", code.getCode(), startTime);
                        if (code.getCode() == 200) {
                            // The literal-first equals tolerates a null channel, so such a reply
                            // passes this test whenever the url is non-empty.
                            if (code.getData() != null && !"sso".equals(code.getData().getLoginChannel())
                                    && !TextUtils.isEmpty(code.getData().getUrl())) {
                                view.checkAccountChannel(code.getData().getLoginChannel(),
                                        code.getData().getUrl(),code.getData().getForgetPasswordChannel(),code.getData().getPassport());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        // A transport failure is reported with the fixed code 3 instead of a
                        // server code, and the view is not told.
                        SsoCatUtil.reportPv("sso_get_current_channel", 3, startTime);
                    }

                    @Override public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Asks the server which login mode to use. A non-200 code, or a switch value other than 1 or
     * 2, produces no view call.
     */
    public void fetchDegradedSwitch() {
        final long startTime = SystemClock.uptimeMillis();
        loginBiz.getDegradedMethod().compose(RxHelper.singleModeThread())
                .subscribe(new KNetObserver<DegradedResponse>() {
                    @Override public void onResult(DegradedResponse response) {
                        SsoCatUtil.reportPv("sso_degrade_switch_h5", response.getCode(), startTime);
                        // The try also covers a null data object. The exception is then reported a
                        // second time with code 2, after the report above with the server code.
                        try {
                            if (response.getCode() == 200) {
                                // switch 1 hands the login over to the H5 pages, switch 2 stays native
                                if (response.getData().getSwitch() == 1) {
                                    view.onCredentialsChecked(response.getData().getLoginUrl(),
                                            response.getData().getSecondLoginUrl());
                                } else if (response.getData().getSwitch() == 2) {
                                    view.onLoginNeedCaptcha();
                                }
                            }
                        } catch (Exception e) {
                            SsoCatUtil.reportPv("sso_degrade_switch_h5", 2, startTime);
                            Utils.logException(e);
                        }
                    }

                    @Override public void onFailure(String err) {
                        SsoCatUtil.reportPv("sso_degrade_switch_h5", 3, startTime);
                        Utils.logDebug("LoginPresenter", err);
                    }

                    @Override public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Sends the password exactly as given. Coming from loadEncryptionKeyAndLogin, it is either
     * AES-encrypted with the server's key version or plain with an empty keyVersion. A server
     * reply goes through handleLoginResult. A transport failure goes straight to
     * onLoginFailedWithDetail with -1, so hideProgress is not called on that path.
     */
    public void loginByPassword(String account, String password, String keyVersion, RiskRuleLoginContext riskKey) {
        final long startTime = SystemClock.uptimeMillis();
        loginBiz.pwdLoginWithExtra(account, password, keyVersion, riskKey)
                .compose(RxHelper.singleModeThread())
                .subscribe(new KNetObserver<LoginResponse>() {
                    @Override public void onResult(LoginResponse t) {
                        SsoCatUtil.reportPv("sso_login_pwd", t.getCode(), startTime);
                        handleLoginResult(t, "native/mfa/login/pwd");
                    }

                    @Override public void onFailure(String err) {
                        SsoCatUtil.reportPv("sso_login_pwd", 3, startTime);
                        view.onLoginFailedWithDetail(-1, err, "native/mfa/login/pwd");
                    }

                    @Override public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Maps one login response to exactly one view callback, keyed by code and, for 200, by data
     * type. The from tag is handed to onLoginWithToken and onLoginFailedWithDetail so the view
     * knows which request produced the result. A 200 whose type is not auth, lock or pass calls no
     * callback but still hides the progress.
     */
    private void handleLoginResult(LoginResponse response, String from) {
        int code = response.getCode();
        LoginResponse.Data data = response.getData();
        String message = response.getMsg();
        Utils.logDebug(this, "handlerResult code=" + code + "&msg=" + message);
        // Cleared only by the auth branch; every other path reaches hideProgress after the switch.
        boolean needSetProgress = true;
        switch (code) {
            case 200:
                if ("auth".equals(data.getType())) {
                    List<String> authWayList = data.getAuthWay();
                    String mobile = data.getMobile();
                    String interCode = data.getInterCode();
                    // Empty or null mobile and interCode are normalized to "" so the view never
                    // receives null for them; the auth way list and factor list are passed as they
                    // come.
                    if (TextUtils.isEmpty(mobile)) {
                        mobile = "";
                    }
                    if (TextUtils.isEmpty(interCode)) {
                        interCode = "";
                    }
                    view.onAuthFactorError(code, message, authWayList, mobile, interCode,
                            data.getFactorList());
                    // the progress stays visible while the auth factor step goes on
                    needSetProgress = false;
                } else if ("lock".equals(data.getType())) {
                    view.onCaptchaVerified(message);
                } else if ("pass".equals(data.getType())) {
                    view.onLoginWithToken(response, from);
                }
                break;
            // Stacked labels share one callback: 20016, 20017 and 20054 all go to
            // onLoginSucceeded.
            case 20016:
            case 20017:
            case 20054:
                view.onLoginSucceeded(response);
                break;
            case 20020:
            case 20024:
                view.onLoginStart();
                break;
            case 20032:
                // Uses the message inside data, not the top-level msg, and turns a null apply url
                // into "".
                view.onLoginRejected(code, data.getMessage(),
                        data.getApplyUrl() == null ? "" : data.getApplyUrl());
                break;
            case 20003:
            case 20022:
                view.onLoginWithAccount(response);
                break;
            case 200242:
                view.showLoginMessage(data.getTodoCheckUrl() != null ? data.getTodoCheckUrl() : "");
                break;
            case 20034:
                view.needDegraded();
                break;
            case 20026:
                view.onCaptchaVerified(message);
                break;
            case 20027:
                // Like 20032, this takes the message from data, while 20026 and 20025 pass the
                // top-level msg.
                view.onStatusError(code, response.getData().getMessage());
                break;
            case 20025:
                view.onCaptchaError(message);
                break;
            // Every code not listed above, error codes included, ends here with the top-level
            // message and the from tag.
            default:
                view.onLoginFailedWithDetail(code, message, from);
                break;
        }
        if (needSetProgress) {
            view.hideProgress();
        }
    }

    /**
     * Fetches an encryption key, then logs in. With a 200 reply, a non-empty key and password mode
     * 1 or 2, the encrypted password and key version go to loginByPassword. An empty key, any
     * other mode, or anything thrown while encrypting falls back to a plain-password login with an
     * empty key version. A non-200 reply fails with the tag "login/getEncryptionKey" and sends no
     * login.
     */
    public void loadEncryptionKeyAndLogin(final String account, final String password, final RiskRuleLoginContext context) {
        final long startTime = SystemClock.uptimeMillis();
        loginBiz.getEncryptionKey2(account, context)
                .compose(RxHelper.singleModeThread())
                .subscribe(new KNetObserver<EncryptionKeyResponse>() {
                    @Override public void onResult(final EncryptionKeyResponse response) {
                        Utils.logDebug("LoginPresenter", "EncryptionKeyResponse=" + response.getMsg());
                        SsoCatUtil.reportPv("sso_get_encryption_key", response.getCode(), startTime);
                        if (response.getCode() == 200) {
                            try {
                                if (!TextUtils.isEmpty(response.getData().getEncryptionKey())) {
                                    // mode 1 encrypts the plain password, mode 2 the hex of its MD5
                                    if (response.getData().getPasswordMode() == 1) {
                                        // The encryption secret encrypts the password, and the
                                        // encryption key is sent as the keyVersion argument of
                                        // loginByPassword.
                                        loginByPassword(account, AesUtil.encryptEcbBase64(password, response.getData().getEncryptionSecret()), response.getData().getEncryptionKey(), context);
                                        // Without this return the plain fallback below would start
                                        // a second login request.
                                        return;
                                    } else if (response.getData().getPasswordMode() == 2) {
                                        // getBytes() without a charset uses the platform default,
                                        // UTF-8 on Android, so the MD5 input depends on it for
                                        // non-ASCII passwords; the digest's hex string is what
                                        // gets encrypted.
                                        loginByPassword(account, AesUtil.encryptEcbBase64(Utils.bytesToHexString(MD5.md5Bytes(
                                                password.getBytes())), response.getData().getEncryptionSecret()), response.getData().getEncryptionKey(), context);
                                        return;
                                    }
                                }
                            } catch (Throwable t) {
                                Utils.logException(t);
                            }
                            // Reached after a 200 reply only when no encrypted login was sent:
                            // empty key, unknown mode, or an error above.
                            loginByPassword(account, password, "", context);
                        } else {
                            view.onLoginFailedWithDetail(response.getCode(), response.getMsg(), "login/getEncryptionKey");
                        }
                    }

                    @Override public void onFailure(String err) {
                        SsoCatUtil.reportPv("sso_get_encryption_key", 3, startTime);
                        view.onLoginFailedWithDetail(-1, err, "login/getEncryptionKey");
                    }

                    @Override public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Entry point of the password chain. A non-200 channel reply still continues to the key step.
     * Only a 200 reply with a non-"sso" channel and a non-empty url stops the login, by showing
     * that channel. A transport failure stops it with the tag "native/third/auth/channel".
     */
    public void loadChannelAndLogin(final String account, final String password, final RiskRuleLoginContext context) {
        final long startTime = SystemClock.uptimeMillis();
        this.loginBiz.getAccountChannelInfo2(account, "", "", context)
                .compose(RxHelper.singleModeThread())
                .subscribe(new KNetObserver<AccountChannelResponseVO>() {
                    @Override
                    public void onResult(AccountChannelResponseVO code) {
                        SsoCatUtil.reportPv("sso_get_current_channel", code.getCode(), startTime);
                        if (code.getCode() == 200) {
                            if (code.getData() != null && !"sso".equals(code.getData().getLoginChannel())
                                    && !TextUtils.isEmpty(code.getData().getUrl())) {
                                view.checkAccountChannel(code.getData().getLoginChannel(),
                                        code.getData().getUrl(),code.getData().getForgetPasswordChannel(),code.getData().getPassport());
                            } else {
                                loadEncryptionKeyAndLogin(account, password, context);
                            }
                        } else {
                            loadEncryptionKeyAndLogin(account, password, context);
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        SsoCatUtil.reportPv("sso_get_current_channel", 3, startTime);
                        view.onLoginFailedWithDetail(-1, errMsg, "native/third/auth/channel");
                    }

                    @Override public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Sends the password to accountAuthBiz as given, with no channel or key step. It uses the
     * singleModeThread overload that takes the view, and its result goes through the shared
     * handleLoginResult mapping.
     */
    public void authPasswordLogin(String account, String password, RiskRuleLoginContext riskKey) {
        final long startTime = SystemClock.uptimeMillis();
        accountAuthBiz.authenticatePassword(account, password, riskKey)
                .compose(RxHelper.singleModeThread(view))
                .subscribe(new KNetObserver<LoginResponse>() {
                    @Override public void onResult(LoginResponse response) {
                        SsoCatUtil.reportPv("sso_login_auth_pwd", response.getCode(), startTime);
                        handleLoginResult(response, "native/login/auth/pwd");
                    }

                    @Override
                    public void onStart(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        SsoCatUtil.reportPv("sso_login_auth_pwd", 3, startTime);
                        view.onLoginFailedWithDetail(-1, errMsg, "native/login/auth/pwd");
                    }
                });
    }

    /**
     * Not reported through SsoCatUtil. Code 200 shows the returned login ways, 20034 asks for
     * degradation, any other code goes to onLoginError, and a transport failure goes to
     * onLoginError with -1.
     */
    public void loadLoginWays(String account) {
        loginBiz.queryLoginWays(account).compose(RxHelper.singleModeThread())
                .subscribe(new KNetObserver<LoginWaysResponse>() {
                    @Override public void onResult(LoginWaysResponse response) {
                        if (response.getCode() == 200) {
                            view.showAccountChoices(response.getData().getLoginWay());
                        } else if (response.getCode() == 20034) {
                            view.needDegraded();
                        } else {
                            view.onLoginError(response.getCode(), response.getMsg());
                        }
                    }

                    @Override public void onFailure(String err) {
                        view.onLoginError(-1, err);
                    }

                    @Override public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Builds the request from the channel, the client id read at call time from SsoLoginAgent's
     * builder, and the risk context. The reply goes through handleLoginResult with its own tag.
     */
    public void thirdPartyLogin(String channel, RiskRuleLoginContext riskKey) {
        final long startTime = SystemClock.uptimeMillis();
        AccountChannelLoginRequest request =
                new AccountChannelLoginRequest(channel, SsoLoginAgent.getInstance().getBuilder().getClientId(), riskKey);
        loginBiz.checkThirdLogin(request)
                .compose(RxHelper.singleModeThread(view))
                .subscribe(new KNetObserver<LoginResponse>() {
                    @Override
                    public void onResult(LoginResponse response) {
                        SsoCatUtil.reportPv("sso_login_auth_third", response.getCode(), startTime);
                        handleLoginResult(response, "native/third/auth/login");
                    }

                    @Override
                    public void onFailure(String error) {
                        SsoCatUtil.reportPv("sso_login_auth_third", 3, startTime);
                        view.onLoginFailedWithDetail(-1, error, "native/third/auth/login");
                    }

                    @Override
                    public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }
}
