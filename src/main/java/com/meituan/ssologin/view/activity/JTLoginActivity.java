/*
 * Runs a native sign-in screen whose mode is picked by the intent that starts it: password entry,
 * checking a fixed account's password, an auth-phone step, or opening forget or reset password.
 * initByLoginType then shows, hides and wires the views for that mode. Credentials go to
 * LoginPresenter, which reports back through the ILoginView callbacks here: success, failure,
 * captcha needs, account status, extra auth factors or a switch to a web flow. Every success path
 * ends in handleLoginSuccess, which stores the ticket and cookie, builds a JSON result and returns
 * it, forwards it or passes it to onLoginResult. The static start methods build the intents other
 * screens use to open or re-enter this one, and onNewIntent and onActivityResult route those
 * returns.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.ssologin.HostFactory;
import com.meituan.ssologin.R;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.config.GlobalLoginPattern;
import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.LoginResult;
import com.meituan.ssologin.entity.SSOInfo;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.presenter.LoginPresenter;
import com.meituan.ssologin.utils.AnalyseUtils;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.OnMultiClickListener;
import com.meituan.ssologin.utils.QuickPreferences;
import com.meituan.ssologin.utils.TgcManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.business.AcHelper;
import com.meituan.ssologin.utils.business.CookieHelper;
import com.meituan.ssologin.utils.business.LoginHelper;
import com.meituan.ssologin.utils.business.SsoHelper;
import com.meituan.ssologin.utils.ssocat.SsoCatUtil;
import com.meituan.ssologin.view.api.ILoginView;
import com.meituan.ssologin.view.fragment.ImgAuthCodeFragment;
import com.meituan.ssologin.view.widget.AgreementClickSpan;
import com.meituan.ssologin.view.widget.EntranceView;
import com.meituan.ssologin.view.widget.LoginEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ILoginView so LoginPresenter can push results back. loginType is the field that most
 * branches here depend on, and it becomes LOGIN_SUCCESS once a token login completes.
 */
public class JTLoginActivity extends BaseActivity implements ILoginView {

    /**
     * Extra keys are written by the static start methods and read back in initByLoginType,
     * fillInputs, handleOtherLoginResult and onNewIntent, so each writer and reader must use the
     * same key.
     */
    public static final String INTENT_KEY_TYPE = "intent_key_type";
    public static final String INTENT_KEY_USERNAME = "intent_key_username";
    public static final String INTENT_KEY_PHONE = "intent_key_phone";
    public static final String INTENT_KEY_PASS = "intent_key_pass";
    public static final String INTENT_KEY_BACK_FROM = "intent_key_back_from";
    /**
     * The auth ways travel as an ArrayList<String>, and the factor list as a serializable
     * ArrayList<AuthFactor> that initByLoginType casts back.
     */
    public static final String INTENT_KEY_AUTHWAYS = "intent_key_authways";
    public static final String INTENT_KEY_FACTOR_LIST = "intent_key_factor_list";
    /**
     * 输入用户名密码登录进入页面
     */
    public static final int LOGIN_BY_PWD = 1;
    /**
     * 认证方式验证进入页面
     */
    public static final int LOGIN_BY_AUTHS = 2;
    /**
     * 忘记密码进入页面
     */
    public static final int LOGIN_FROM_FORGET_PASSWORD = 3;
    /**
     * 认证手机号验证页面
     */
    public static final int LOGIN_BY_AUTHS_PHONE = 4;
    /**
     * 使用前登录的账号进行修改密码的重置密码页面
     */
    public static final int LOGIN_FROM_RESET_PASSWORD = 5;
    /**
     * 重置密码成功回来
     */
    public static final String BACK_FROM_RESET_PASSWORD = "back_from_reset_password";
    /**
     * 认证完手机号验证回来的页面
     */
    public static final String BACK_FROM_PWD_AUTH = "back_from_pwd_auth";
    /**
     * 降级回来的页面
     */
    public static final String BACK_FROM_DEGRADED = "back_from_degraded";
    /**
     * 已经登录的页面
     */
    public static final String OTHER_LOGIN_SUCCESS = "other_login_success";
    /**
     * 请求WebViewActivity的RequestCode
     */
    public static final int REQUEST_CODE_WEB_LOGIN = 10001;
    /**
     * 登录成功
     */
    public static final int LOGIN_SUCCESS = 6;
    /**
     * 进入登录页面的手机号
     */
    public static final String INTENT_KEY_MOBILE = "intent_key_mobile";
    /**
     * 进入登录页面的手机号码的区号
     */
    public static final String INTENT_KEY_INTER_CODE = "intent_key_inter_code";
    /**
     * Set by handleLoginSuccess before it builds the LoginResult; a null account is written into
     * the result as an empty string.
     */
    private String account;
    /**
     * Remembers whether the layout listener last saw the soft keyboard open. The root view is then
     * shifted once per opening and reset once per closing, not on every layout pass.
     */
    private boolean keyboardShown;
    /**
     * Created in onCreate; its dialogs are dismissed in onPause, onDestroy and hideDialogs, so no
     * alert outlives the visible screen.
     */
    private DialogManager dialogManager;
    /**
     * Built with this activity as its view; its disposables are cleared in onDestroy so callbacks
     * stop after the screen is gone.
     */
    private LoginPresenter presenter;
    private TextView titleView;
    /**
     * Protected rather than private, so subclasses can read and fill the two input fields.
     */
    protected LoginEditText usernameEdit;
    protected LoginEditText passwordEdit;
    private TextView smsLoginBtn;
    private TextView moreBtn;
    private TextView unableAuthBtn;
    private TextView authPhoneText;
    private TextView forgetBtn;
    private TextView backBtn;
    /**
     * Enabled only while both fields hold text; updateLoginButtonState keeps this up to date from
     * the text watchers.
     */
    private Button actionBtn;
    /**
     * The bottom edge of this group is the line the keyboard listener keeps above the keyboard
     * when it shifts the root view.
     */
    private View loginBtns;
    private RelativeLayout rootView;
    /**
     * Its selected state stands for the consent checkbox; agreementWrap toggles it and the action
     * button reads it.
     */
    private ImageView agreementCheck;
    private View agreementContainer;
    private View agreementWrap;
    private TextView agreementTv;
    /**
     * True only after initByLoginType built at least one agreement link. Only then does the action
     * button demand consent.
     */
    private boolean agreementRequired;
    /**
     * Used instead of AuthActivity when the builder enables auth-first and at least one auth
     * factor is given.
     */
    private AuthFirstController authFirstController;

    /**
     * Defaults to password login and is overwritten from each incoming intent that carries
     * INTENT_KEY_TYPE.
     */
    private int loginType = LOGIN_BY_PWD;

    /**
     * Handles a launch intent that already carries a finished login. Only a backFrom of
     * OTHER_LOGIN_SUCCESS with a non-empty login_result goes on. The JSON is read with opt
     * getters, so missing fields arrive as empty string, 0 or 0L. A parse failure is only logged.
     * onCreate checks isFinishing right after this call, because handleLoginSuccess may already
     * have finished the activity.
     */
    private void handleOtherLoginResult(Intent data) {
        if (data != null) {
            String backFrom = data.getStringExtra(INTENT_KEY_BACK_FROM);
            if (TextUtils.isEmpty(backFrom)) {
                return;
            }

            if (OTHER_LOGIN_SUCCESS.equals(backFrom)) {
                String loginResultStr = data.getStringExtra("login_result");
                Utils.logDebug(this, "走了new intent中的 登录成功");
                if (TextUtils.isEmpty(loginResultStr)) {
                    return;
                }
                // The type is read only when present, so the LOGIN_BY_PWD default stays otherwise.
                // It matters because handleLoginSuccess takes a separate path for LOGIN_BY_AUTHS.
                if (data.hasExtra(INTENT_KEY_TYPE)) {
                    loginType = data.getIntExtra(INTENT_KEY_TYPE, LOGIN_BY_PWD);
                }
                try {
                    JSONObject result = new JSONObject(loginResultStr);
                    handleLoginSuccess(result.optString("ssoid"),
                            result.optString("tgc"),
                            result.optInt("tgcCookieExpireTime"),
                            result.optString("tgcCookieName"),
                            result.optString("account"),
                            result.optString("firstLoginType"),
                            result.optLong("ssoIdExpireTime"));
                } catch (JSONException e1) {
                    Utils.logException(e1);
                }
            }
        }
    }

    /**
     * 根据不同的登录类型初始化
     */
    private void initByLoginType(Intent intent) {
        // loginType must be set before fillInputs, because fillInputs picks the title from it and
        // may call doLogin, which branches on it.
        loginType = intent.getIntExtra(INTENT_KEY_TYPE, LOGIN_BY_PWD);
        // If the intent brought both username and password, fillInputs starts the login here,
        // before the mode-specific view setup below has run.
        fillInputs(intent);
        String username = intent.getStringExtra(INTENT_KEY_USERNAME);
        switch (loginType) {
            case LOGIN_BY_PWD:
                // 账号密码登录进入页面
                forgetBtn.setVisibility(View.VISIBLE);
                // Pattern 2 hides the SMS button but keeps its space (INVISIBLE); any other
                // pattern value leaves it as initView set it.
                if (2 == GlobalLoginPattern.getLoginPattern()) {
                    smsLoginBtn.setVisibility(View.INVISIBLE);
                } else if (1 == GlobalLoginPattern.getLoginPattern()) {
                    smsLoginBtn.setVisibility(View.VISIBLE);
                }
                // The more button shows by default and is removed only when a builder exists and
                // asks for it to be hidden.
                moreBtn.setVisibility(View.VISIBLE);
                if (SsoLoginAgent.getInstance().getBuilder() != null) {
                    if (!SsoLoginAgent.getInstance().getBuilder().isShowMore()) {
                        moreBtn.setVisibility(View.GONE);
                    }
                }
                unableAuthBtn.setVisibility(View.GONE);
                // The account field can be edited only in this mode; LOGIN_BY_AUTHS locks it to
                // the account being checked.
                usernameEdit.setInputEnabled(true);
                if (SsoLoginAgent.getInstance().getBuilder() != null) {
                    // Back is shown in pattern 2 always, and in pattern 1 only when the builder
                    // asks for it. Nothing here runs without a builder, so the layout defaults
                    // stay.
                    if ((1 == GlobalLoginPattern.getLoginPattern() && SsoLoginAgent.getInstance().getBuilder().isShowBackButton()) || GlobalLoginPattern.getLoginPattern() == 2) {
                        backBtn.setVisibility(View.VISIBLE);
                    } else {
                        backBtn.setVisibility(View.GONE);
                    }
                    //密码登录进来时，显示同意相关
                    final Map<String, String> agreements = SsoLoginAgent.getInstance().getBuilder().getAgreements();
                    // Builds one consent line from the builder's title-to-URL map. The map's
                    // iteration order decides the order of the links.
                    if (agreements != null && agreements.size() > 0) {
                        SpannableStringBuilder agreementBuilder = new SpannableStringBuilder();
                        for (Map.Entry<String, String> entry : agreements.entrySet()) {
                            final String title = entry.getKey();
                            final String urlContent = entry.getValue();
                            // Entries with an empty title or URL are skipped whole, so they add no
                            // separator either.
                            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(urlContent)) {
                                continue;
                            }
                            // The first kept entry gets the lead-in phrase and each later one a
                            // list comma. For example, entries (A, u1) and (B, u2) produce the
                            // lead-in, then "A", the comma and "B", with A and B each clickable.
                            if (agreementBuilder.length() == 0) {
                                agreementBuilder.append("我已阅读并同意 ");
                            } else {
                                agreementBuilder.append("、");
                            }
                            // The start index is taken after the prefix or comma is appended, so
                            // the span covers only the title.
                            int start = agreementBuilder.length();
                            agreementBuilder.append(title);
                            // The click opens the captured URL in CommonWebViewActivity with the
                            // title; title and urlContent are final per loop pass, so each span
                            // keeps its own pair.
                            AgreementClickSpan span = new AgreementClickSpan(this, Color.parseColor("#0A70F5"), false) {
                                @Override
                                public void onClick(View widget) {
                                    CommonWebViewActivity.startWithTitle(JTLoginActivity.this, urlContent, title);
                                }
                            };
                            // INCLUSIVE_EXCLUSIVE from start to the current length covers exactly
                            // the title characters just appended.
                            agreementBuilder.setSpan(span, start, agreementBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        // If every entry was skipped the builder is empty, so agreementRequired
                        // stays false and the container stays hidden.
                        if (agreementBuilder.length() > 0) {
                            agreementRequired = true;
                            agreementContainer.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionBtn.getLayoutParams();
                            // The action button's top margin becomes 15dp once the consent line
                            // sits above it.
                            layoutParams.topMargin = (int) Utils.dpToPxFromContext(this, 15.0F);
                            actionBtn.setLayoutParams(layoutParams);
                            // Without LinkMovementMethod the TextView would not pass touches to
                            // the ClickableSpans, and the agreement links would not respond.
                            agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
                            agreementTv.setText(agreementBuilder);
                            agreementTv.setHighlightColor(Color.parseColor("#ffffff"));
                        }
                    }
                    //设置入口登录相关
                    String entranceTitle = SsoLoginAgent.getInstance().getBuilder().getEntranceTitle();
                    // Extra entrance buttons come from the builder's map of labels to listeners.
                    // EntranceView draws them with the entrance title, pinned to the bottom of
                    // entrance_relative_layout1.
                    Map<String, View.OnClickListener> listeners = SsoLoginAgent.getInstance().getBuilder().getButtons();
                    if (listeners != null && listeners.size() > 0) {
                        RelativeLayout bottomLayout = findViewById(R.id.entrance_relative_layout1);
                        EntranceView entranceView = new EntranceView(this, listeners, entranceTitle);
                        RelativeLayout.LayoutParams bottomlayoutParams = new RelativeLayout.LayoutParams(ViewGroup
                                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        bottomlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        bottomLayout.addView(entranceView, bottomlayoutParams);
                    }
                }

                // When the password field gains focus and a username is typed, the presenter
                // fetches that account's channel ahead of the login itself.
                passwordEdit.addFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && !TextUtils.isEmpty(usernameEdit.getText())) {
                            presenter.fetchCurrentChannel(usernameEdit.getText(), Utils.buildDefaultRiskContext(JTLoginActivity.this));
                        }
                    }
                });
                break;
            // Password check for an account already known: the username field is locked and only
            // the "unable to verify" button stays among the extras.
            case LOGIN_BY_AUTHS:
                forgetBtn.setVisibility(View.GONE);
                smsLoginBtn.setVisibility(View.GONE);
                moreBtn.setVisibility(View.GONE);
                unableAuthBtn.setVisibility(View.VISIBLE);
                usernameEdit.setInputEnabled(false);
                authPhoneText.setVisibility(View.INVISIBLE);
                // The auth-phone line is shown only when a masked phone was passed; otherwise it
                // stays INVISIBLE and keeps its space.
                String maskPhone = intent.getStringExtra(INTENT_KEY_PHONE);
                if (TextUtils.isEmpty(maskPhone)) {
                    authPhoneText.setVisibility(View.INVISIBLE);
                } else {
                    authPhoneText.setVisibility(View.VISIBLE);
                    authPhoneText.setText("认证手机号：" + maskPhone);
                }
                break;
            // This mode shows no form of its own. With auth-first enabled and at least one factor
            // it shows progress and starts the controller; otherwise it opens AuthActivity with
            // the ways, mobile, area code and factors.
            case LOGIN_BY_AUTHS_PHONE:
                ArrayList<String> authways = intent.getStringArrayListExtra(INTENT_KEY_AUTHWAYS);
                String mobile = intent.getStringExtra(INTENT_KEY_MOBILE);
                String interCode = intent.getStringExtra(INTENT_KEY_INTER_CODE);
                // The cast holds because startAuth stores the factors as an ArrayList<AuthFactor>.
                ArrayList<AuthFactor> factors = (ArrayList<AuthFactor>) intent.getSerializableExtra(INTENT_KEY_FACTOR_LIST);
                if (SsoLoginAgent.getInstance().getBuilder() != null && SsoLoginAgent.getInstance().getBuilder().isAuthFirstEnabled() && factors != null && factors.size() > 0) {
                    this.showProgress();
                    authFirstController.startAuth(interCode, mobile, username, factors);
                } else {
                    AuthActivity.start(this, username, authways, mobile, interCode, factors);
                }
                break;
            // Forget and reset both jump straight into the password flow, passing mode 0 for
            // forget and mode 2 for reset, with the given username.
            case LOGIN_FROM_FORGET_PASSWORD:
                SsoHelper.openForgetPassword(this, username, 0, null);
                break;
            case LOGIN_FROM_RESET_PASSWORD:
                SsoHelper.openForgetPassword(this, username, 2, null);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化标题和输入框内容
     */
    private void fillInputs(Intent intent) {

        // LOGIN_BY_AUTHS gets a fixed title with no drawable. Other modes take the builder's title
        // in pattern 1 (bold, dark) or a fixed string in pattern 2. Without a builder the layout's
        // title stays.
        if (loginType == LOGIN_BY_AUTHS) {
            titleView.setText(R.string.account_auth);
            //去除左边默认icon
            titleView.setCompoundDrawables(null, null, null, null);
        } else {
            if (SsoLoginAgent.getInstance().getBuilder() != null) {
                if (1 == GlobalLoginPattern.getLoginPattern()) {
                    titleView.setText(SsoLoginAgent.getInstance().getBuilder().getLoginTitle());
                    titleView.setTextColor(Color.parseColor("#222222"));
                    titleView.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (2 == GlobalLoginPattern.getLoginPattern()) {
                    titleView.setText(R.string.login_by_account_pass);
                    titleView.setTextColor(Color.parseColor("#de000000"));
                }
            }
        }
        // Missing extras become empty strings, so both setText calls and the emptiness checks
        // below treat absent and empty the same.
        String username = intent.getStringExtra(INTENT_KEY_USERNAME);
        if (username == null) {
            username = "";
        }
        usernameEdit.setText(username);
        String pass = intent.getStringExtra(INTENT_KEY_PASS);
        if (pass == null) {
            pass = "";
        }
        passwordEdit.setText(pass);

        // With both fields filled, the login starts at once; this is the path
        // startLoginWithPassword relies on. Otherwise the keyboard opens on the password field if
        // only the username is present, or on the username field if it is empty, and the degraded
        // switch is fetched.
        if (!TextUtils.isEmpty(usernameEdit.getText()) && !TextUtils.isEmpty(passwordEdit.getText())) {
            doLogin();
        } else {
            if (!TextUtils.isEmpty(usernameEdit.getText()) && TextUtils.isEmpty(passwordEdit.getText())) {
                passwordEdit.showKeyboardOnLayout();
            } else if (TextUtils.isEmpty(usernameEdit.getText())) {
                usernameEdit.showKeyboardOnLayout();
            }

            presenter.fetchDegradedSwitch();
        }
    }

    /**
     * Checks both fields, then sends the login by mode. The three password-entry modes and the
     * auth-phone mode show progress and call loadChannelAndLogin; LOGIN_BY_AUTHS calls
     * authPasswordLogin without a progress dialog. Any other loginType, LOGIN_SUCCESS included,
     * sends nothing.
     */
    private void doLogin() {
        String username = usernameEdit.getText().trim();
        // A blank username, for example three spaces, is trimmed to "" and stopped here with a
        // toast.
        if (username == null || TextUtils.isEmpty(username.trim())) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The password is checked after trimming but read untrimmed, so " pw " passes the check
        // and is sent as "pw".
        String password = passwordEdit.getText();
        if (password == null || TextUtils.isEmpty(password.trim())) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (loginType) {
            case LOGIN_BY_PWD:
            case LOGIN_FROM_FORGET_PASSWORD:
            case LOGIN_FROM_RESET_PASSWORD:
                showProgress();
                presenter.loadChannelAndLogin(username.trim(), password.trim(), Utils.buildDefaultRiskContext(this));
                break;
            case LOGIN_BY_AUTHS_PHONE:
                showProgress();
                presenter.loadChannelAndLogin(username.trim(), password.trim(), Utils.buildDefaultRiskContext(this));
                break;
            case LOGIN_BY_AUTHS:
                presenter.authPasswordLogin(username.trim(), password.trim(), Utils.buildDefaultRiskContext(this));
                break;
            default:
                break;
        }
    }

    /**
     * A zero distance starts no animation; a negative value moves the root view up over 200 ms
     * with deceleration.
     */
    private void translateRootView(int distance) {
        if (distance == 0) {
            return;
        }
        rootView.animate()
                .translationY(distance)
                .setDuration(200L)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Unpacks an SSOInfo parsed in onNewIntent into the shared success handler.
     */
    private void processLoginSuccess(SSOInfo info) {
        Utils.logDebug(this, "processLoginSuccess 走了processLoginSuccess");
        handleLoginSuccess(info.getSsoid(),
                info.getTgc(),
                info.getTgcCookieExpireTime(),
                info.getTgcCookieName(),
                info.getAccount(),
                info.getFirstLoginType(),
                info.getSsoIdExpireTime());
    }

    /**
     * Shared end point of every successful login. It stores the ticket in TgcManager and the
     * cookie name under key_tgc_cookie, then writes the cookie through CookieHelper; a failure
     * there is only logged, so the result is still delivered. It then builds the SSO JSON and a
     * Gson-serialized LoginResult. Where that result goes depends on loginType, the login pattern
     * and isDxClientIdMatched.
     */
    private void handleLoginSuccess(String ssoid,
                                    String tgc,
                                    int tgcCookieExpireTime,
                                    String tgcCookieName,
                                    String account,
                                    String firstLoginType,
                                    long ssoIdExpireTime) {
        Utils.logDebug(this, "processLoginSuccess 走了processLoginSuccess");
        this.account = account;
        TgcManager.getInstance().setTgc(tgc);
        QuickPreferences.getInstance().putString("key_tgc_cookie", tgcCookieName);
        try {
            CookieHelper.getInstance().setSsoCookie(tgcCookieExpireTime, tgcCookieName, tgc);
        } catch (Throwable e) {
            Utils.logException(e);
        }

        try {
            Intent intent = new Intent();
            String json = AcHelper.buildSsoJson(ssoid,
                    tgc,
                    tgcCookieExpireTime,
                    tgcCookieName,
                    account,
                    firstLoginType,
                    ssoIdExpireTime);
            Gson gson = new Gson();
            // The app id comes from the host config. A null account becomes "" and an empty
            // firstLoginType becomes null, so Gson omits that field by default.
            LoginResult result = new LoginResult(
                    ssoid,
                    HostFactory.getHosts().getAppId(),
                    this.account == null ? "" : this.account,
                    TextUtils.isEmpty(firstLoginType) ? null : firstLoginType,
                    ssoIdExpireTime,
                    json);
            String resultStr = gson.toJson(result);

            //认证方式验证进入
            if (loginType == LOGIN_BY_AUTHS) {
                if (1 == GlobalLoginPattern.getLoginPattern()) {
                    startOtherLoginSuccess(this, json);
                } else if (2 == GlobalLoginPattern.getLoginPattern()) {
                    VerifyAccountAndPhoneActivity.startWithLoginResult(this, json);
                }

                if (!AcHelper.isDxClientIdMatched()) {
                    finish();
                }
                return;
            }

            // A matched client id hands the Gson string to onLoginResult. Pattern 1 notifies
            // LoginHelper, returns RESULT_OK with login_result and finishes. Pattern 2 forwards
            // the JSON to a verification screen, chosen by isSelectAccountLoginEnabled, and leaves
            // this screen open.
            if (AcHelper.isDxClientIdMatched()) {
                onLoginResult(resultStr);
            } else if (1 == GlobalLoginPattern.getLoginPattern()) {
                //普通直接登录进入
                LoginHelper.getInstance().notifyLoginSuccess(resultStr);
                intent.putExtra("login_result", resultStr);
                setResult(RESULT_OK, intent);
                finish();
            } else if (2 == GlobalLoginPattern.getLoginPattern()) {
                //手机号和密码跳转过来进入
                if (SsoLoginAgent.getInstance().isSelectAccountLoginEnabled()) {
                    VerifySMSAndPhoneActivity.startLoginResultReturn(this, json);
                } else {
                    VerifyAccountAndPhoneActivity.startWithLoginResult(this, json);
                }
            }
            // The fade transition and the success event run for every branch that did not return
            // above; any exception in this block is only logged.
            overridePendingTransition(R.anim.open_alpha, R.anim.close_alpha);

            Map<String, Object> map = AnalyseUtils.newParamMap();
            AnalyseUtils.recordDefaultClick(this, "b_oa_494xqigx_mc", map);
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Always animates back to 0 over the same 200 ms, even when the earlier shift was zero, so the
     * view ends unshifted.
     */
    private void resetRootViewTranslation() {
        rootView.animate()
                .translationY(0)
                .setDuration(200L)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * 启动认证手机号验证页面
     */
    public static void startAuth(Activity activity, String username, ArrayList<String> authWays, int requestCode, String phoneMobile, String phoneInterCode, ArrayList<AuthFactor> factors) {
        // Every static starter picks its intent the same way. When isDxClientIdMatched, it builds
        // an ACTION_VIEW intent for a fixed URI limited to the caller's own package; otherwise an
        // explicit intent for this class. This one opens the auth-phone mode for a result,
        // carrying what initByLoginType reads back for that case.
        Intent data;
        if (AcHelper.isDxClientIdMatched()) {
            data = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("exampleapp://www.sso.example/sso/newlogin");
            data.setPackage(activity.getPackageName());
            data.setData(uri);
        } else {
            data = new Intent(activity, JTLoginActivity.class);
        }
        data.putExtra(INTENT_KEY_TYPE, LOGIN_BY_AUTHS_PHONE);
        data.putExtra(INTENT_KEY_AUTHWAYS, authWays);
        data.putExtra(INTENT_KEY_USERNAME, username);
        data.putExtra(INTENT_KEY_MOBILE, phoneMobile);
        data.putExtra(INTENT_KEY_INTER_CODE, phoneInterCode);
        data.putExtra(INTENT_KEY_FACTOR_LIST, factors);
        activity.startActivityForResult(data, requestCode);
    }

    /**
     * Opens in reset mode, where initByLoginType immediately starts the password flow with mode 2
     * and the given username.
     */
    public static void startResetPassword(Activity activity, String username, int requestCode) {
        Intent intent;
        if (AcHelper.isDxClientIdMatched()) {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("exampleapp://www.sso.example/sso/newlogin");
            intent.setPackage(activity.getPackageName());
            intent.setData(uri);
        } else {
            intent = new Intent(activity, JTLoginActivity.class);
        }
        intent.putExtra(INTENT_KEY_TYPE, LOGIN_FROM_RESET_PASSWORD);
        intent.putExtra(INTENT_KEY_USERNAME, username);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens in forget mode, where initByLoginType immediately starts the password flow with mode
     * 0.
     */
    public static void startForgetPassword(Activity activity, String username, int requestCode) {
        Intent data;
        if (AcHelper.isDxClientIdMatched()) {
            data = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("exampleapp://www.sso.example/sso/newlogin");
            data.setPackage(activity.getPackageName());
            data.setData(uri);
        } else {
            data = new Intent(activity, JTLoginActivity.class);
        }
        data.putExtra(INTENT_KEY_TYPE, LOGIN_FROM_FORGET_PASSWORD);
        data.putExtra(INTENT_KEY_USERNAME, username);
        activity.startActivityForResult(data, requestCode);
    }

    /**
     * Hands a finished login to this class. CLEAR_TOP with SINGLE_TOP brings an existing instance
     * in the task forward and delivers the intent to onNewIntent. A fresh instance reads the same
     * extras in handleOtherLoginResult. setFlags replaces any earlier flags before addFlags adds
     * the second.
     */
    public static void startWithLoginResult(Activity activity, int loginType, String loginResult) {
        Intent data;
        if (AcHelper.isDxClientIdMatched()) {
            data = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("exampleapp://www.sso.example/sso/newlogin");
            data.setPackage(activity.getPackageName());
            data.setData(uri);
        } else {
            data = new Intent(activity, JTLoginActivity.class);
        }
        data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        data.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        data.putExtra(INTENT_KEY_BACK_FROM, OTHER_LOGIN_SUCCESS);
        data.putExtra(INTENT_KEY_TYPE, loginType);
        data.putExtra("login_result", loginResult);
        activity.startActivity(data);
    }

    /**
     * Sets no CLEAR_TOP or SINGLE_TOP flags, unlike most starters here. onNewIntent acts on
     * BACK_FROM_PWD_AUTH by re-running initByLoginType with the type, masked phone and username.
     */
    public static void startBackFromPwdAuth(Activity activity, int loginType, String username, String phone) {
        Intent data;
        if (AcHelper.isDxClientIdMatched()) {
            data = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("exampleapp://www.sso.example/sso/newlogin");
            data.setPackage(activity.getPackageName());
            data.setData(uri);
        } else {
            data = new Intent(activity, JTLoginActivity.class);
        }
        data.putExtra(INTENT_KEY_BACK_FROM, BACK_FROM_PWD_AUTH);
        data.putExtra(INTENT_KEY_TYPE, loginType);
        data.putExtra(INTENT_KEY_PHONE, phone);
        data.putExtra(INTENT_KEY_USERNAME, username);
        activity.startActivity(data);
    }

    /**
     * Carries username and password, so fillInputs logs in as soon as the screen starts. A
     * requestCode above 0 waits for a result; 0 or less starts plainly. The fade is applied on the
     * calling activity.
     */
    public static final void startLoginWithPassword(Activity activity, int loginType, String username, String password, int requestCode) {
        Intent data;
        if (AcHelper.isDxClientIdMatched()) {
            data = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("exampleapp://www.sso.example/sso/newlogin");
            data.setPackage(activity.getPackageName());
            data.setData(uri);
        } else {
            data = new Intent(activity, JTLoginActivity.class);
        }
        data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        data.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        data.putExtra(INTENT_KEY_TYPE, loginType);
        data.putExtra(INTENT_KEY_USERNAME, username);
        data.putExtra(INTENT_KEY_PASS, password);
        if (requestCode > 0) {
            activity.startActivityForResult(data, requestCode);
        } else {
            activity.startActivity(data);
        }
        activity.overridePendingTransition(R.anim.open_alpha, R.anim.close_alpha);
    }

    /**
     * Puts no type extra, so the receiving instance keeps its current loginType when it handles
     * the result.
     */
    public static void startOtherLoginSuccess(Activity activity, String loginResult) {
        Intent intent;
        if (AcHelper.isDxClientIdMatched()) {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("exampleapp://www.sso.example/sso/newlogin");
            intent.setPackage(activity.getPackageName());
            intent.setData(uri);
        } else {
            intent = new Intent(activity, JTLoginActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_KEY_BACK_FROM, OTHER_LOGIN_SUCCESS);
        intent.putExtra("login_result", loginResult);
        activity.startActivity(intent);
    }

    /**
     * Generic return with a username. onNewIntent handles BACK_FROM_RESET_PASSWORD by refilling
     * the username and clearing the password; other values follow their own branch there.
     */
    public static void startBackFrom(Activity activity, String from, String username) {
        Intent intent;
        if (AcHelper.isDxClientIdMatched()) {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("exampleapp://www.sso.example/sso/newlogin");
            intent.setPackage(activity.getPackageName());
            intent.setData(uri);
        } else {
            intent = new Intent(activity, JTLoginActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_KEY_BACK_FROM, from);
        intent.putExtra(INTENT_KEY_USERNAME, username);
        activity.startActivity(intent);
    }

    /**
     * The receiver refetches the degraded switch in onNewIntent. The caller finishes itself unless
     * the client id matches.
     */
    public static void startDegraded(Activity activity) {
        Intent intent;
        if (AcHelper.isDxClientIdMatched()) {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("exampleapp://www.sso.example/sso/newlogin");
            intent.setPackage(activity.getPackageName());
            intent.setData(uri);
        } else {
            intent = new Intent(activity, JTLoginActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_KEY_BACK_FROM, BACK_FROM_DEGRADED);
        activity.startActivity(intent);
        if (!AcHelper.isDxClientIdMatched()) {
            activity.finish();
        }
    }

    /**
     * Uses untrimmed text, so a field holding only spaces enables the button, and doLogin then
     * stops it with a toast.
     */
    private void updateLoginButtonState() {
        if (!TextUtils.isEmpty(usernameEdit.getText())
                && !TextUtils.isEmpty(passwordEdit.getText())) {
            actionBtn.setEnabled(true);
        } else {
            actionBtn.setEnabled(false);
        }
    }

    /**
     * Looks up every view the rest of the class uses; it must run before handleOtherLoginResult
     * and initByLoginType.
     */
    private void initView() {
        rootView = (RelativeLayout) findViewById(R.id.mRootView);
        titleView = (TextView) findViewById(R.id.mLoginTitle);
        if (1 == GlobalLoginPattern.getLoginPattern()) {
            if (SsoLoginAgent.getInstance().getBuilder() != null) {
                if (!SsoLoginAgent.getInstance().getBuilder().isShowLogo()) {
                    //去除左边默认icon
                    titleView.setCompoundDrawables(null, null, null, null);
                } else {
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                    // are set to its minimum size first.
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_logo);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    // 默认icon
                    titleView.setCompoundDrawables(drawable, null, null, null);
                }
            }
        } else if (2 == GlobalLoginPattern.getLoginPattern()) {
            titleView.setCompoundDrawables(null, null, null, null);
        }

        usernameEdit = (LoginEditText) findViewById(R.id.mUserNameEdit);
        passwordEdit = (LoginEditText) findViewById(R.id.mPasswordEdit);
        smsLoginBtn = (TextView) findViewById(R.id.mSmsLoginBtn);
        if (2 == GlobalLoginPattern.getLoginPattern()) {
            smsLoginBtn.setVisibility(View.INVISIBLE);
        } else if (1 == GlobalLoginPattern.getLoginPattern()) {
            smsLoginBtn.setVisibility(View.VISIBLE);
        }
        moreBtn = (TextView) findViewById(R.id.mMore);
        unableAuthBtn = (TextView) findViewById(R.id.mUnableAuthBtn);
        authPhoneText = (TextView) findViewById(R.id.mAuthPhoneText);
        agreementTv = (TextView) findViewById(R.id.agreement_tv);
        agreementContainer = findViewById(R.id.agreenment_container);
        agreementCheck = (ImageView) findViewById(R.id.agreement_rb);
        agreementWrap = findViewById(R.id.agreement_wrap);
        // Tapping anywhere in the wrap flips the checkbox image's selected state, which the action
        // button reads as consent.
        agreementWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreementCheck.setSelected(!agreementCheck.isSelected());
            }
        });
        forgetBtn = (TextView) findViewById(R.id.mForgetBtn);

        actionBtn = (Button) findViewById(R.id.mActionBtn);
        backBtn = (TextView) findViewById(R.id.mBackBtn);
        loginBtns = findViewById(R.id.mLoginBtns);
    }

    private void setListeners() {
        // Both the more button and the unable-to-verify button open the same options dialog.
        moreBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onSingleClick(View view) {
                Utils.showOptionsDialog(JTLoginActivity.this, dialogManager);
            }
        });

        this.smsLoginBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The typed username is carried over only when it is not all digits. Because
                // "[0-9]*" also matches "", an empty field gives "" either way; "12345" gives ""
                // and "abc1" is passed on.
                if (SsoLoginAgent.getInstance().isSelectAccountLoginEnabled()) {
                    VerifySMSAndPhoneActivity.startWithAccount(JTLoginActivity.this,
                            !isNumeric(usernameEdit.getText()) ? usernameEdit.getText() : "");
                } else {
                    VerifyAccountAndPhoneActivity.startAccountLogin(JTLoginActivity.this,
                            !isNumeric(usernameEdit.getText()) ? usernameEdit.getText() : "");
                }
            }
        });


        forgetBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onSingleClick(View v) {
                SsoHelper.openForgetPassword(JTLoginActivity.this, usernameEdit.getText(), 0, null);
            }
        });

        actionBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onSingleClick(View v) {
                //处理密码明文
                View view = getWindow().getDecorView().findFocus();
                if (view instanceof EditText) {
                    if (((EditText) view).getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        Utils.hideKeyboard(JTLoginActivity.this);
                    }
                }

                // Consent is demanded only when agreement links were built; without them
                // agreementRequired stays false and the check is skipped.
                if (agreementRequired && !agreementCheck.isSelected()) {
                    Toast.makeText(JTLoginActivity.this, "请勾选同意后再进行登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                doLogin();
                Utils.hideKeyboard(JTLoginActivity.this);
            }
        });

        unableAuthBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // 认证手机号，不能验证
                Utils.showOptionsDialog(JTLoginActivity.this, dialogManager);
            }
        });

        // Both watchers only re-evaluate the action button on each change; the other two callbacks
        // are left empty.
        usernameEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        passwordEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        backBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onSingleClick(View view) {
                finish();
            }
        });

        // Treats the keyboard as open when more than a third of the root height sits below the
        // visible frame. Example: height 2400 gives a limit of 800, and a visible bottom of 1400
        // leaves 1000 below, so it is open. With loginBtns ending at 1500 and 16dp at 48px,
        // topBottom is 1548; 1400 < 1548, so the view moves by -(1548-1400+48) = -196.
        rootView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        int rootViewHeight = rootView.getRootView().getHeight();
                        int softInputHeightMin = rootViewHeight / 3;
                        int topBottom = (int) (loginBtns.getBottom() + Utils.intToDpPx(16, getResources().getDisplayMetrics()));
                        if (rootViewHeight - r.bottom > softInputHeightMin) {
                            //说明打开软键盘了
                            if (!keyboardShown) {
                                int translationY = 0;
                                if (r.bottom < topBottom) {
                                    //说明键盘有遮挡住loginBtns的风险
                                    translationY = (int) -(topBottom - r.bottom + Utils.intToDpPx(16, getResources().getDisplayMetrics()));
                                }
                                keyboardShown = true;
                                translateRootView(translationY);
                            }
                        } else {
                            //没有打开键盘
                            if (keyboardShown) {
                                keyboardShown = false;
                                resetRootViewTranslation();
                            }
                        }
                    }
                });
    }

    /**
     * Switches to the web login flow; its result comes back to onActivityResult under
     * REQUEST_CODE_WEB_LOGIN.
     */
    @Override
    public void onCredentialsChecked(String returnUrl, String account) {
        Utils.logDebug(this, "降级到新版大象登录流程");
        WebViewActivity.start(this, returnUrl, REQUEST_CODE_WEB_LOGIN, "", "");
    }

    /**
     * Opens AuthActivity with the trimmed username and the ways only, with no mobile, area code or
     * factors. The cast needs the presenter to pass an ArrayList.
     */
    @Override
    public void onLoginCodeError(int code, String msg, List<String> authways) {
        AuthActivity.start(JTLoginActivity.this, TextUtils.isEmpty(usernameEdit.getText()) ? "" : usernameEdit.getText().trim(), (ArrayList<String>) authways, "", "", null);
    }

    /**
     * Returns RESULT_OK with Degraded set to true so the caller can switch flows, and finishes
     * unless the client id matches.
     */
    @Override
    public void onLoginNeedCaptcha() {
        Utils.logDebug(this, "降级到旧版大象登录流程");
        Intent intent = new Intent();
        intent.putExtra("Degraded", true);
        setResult(RESULT_OK, intent);
        if (!AcHelper.isDxClientIdMatched()) {
            finish();
        }
    }

    /**
     * Reports a 0.0 metric for the two known login paths; any other path, including the empty one
     * from onLoginWithAccount, reports nothing. Either way progress is hidden and the problem is
     * shown as a toast.
     */
    @Override
    public void onLoginFailedWithDetail(int code, String problem, String path) {
        if ("native/login/auth/pwd".equals(path)) {
            //调用登录接口失败
            SsoCatUtil.reportWithCommonParams("LoginAuthPwd", 0.0F);
        } else if ("native/third/auth/login".equals(path)) {
            SsoCatUtil.reportWithCommonParams("LoginAccountPwd", 0.0F);
        } else {
            "native/third/auth/login".equals(path);
        }
        hideProgress();
        Toast.makeText(this, problem, Toast.LENGTH_SHORT).show();
    }

    /**
     * After the toast, a blank username stops here. Otherwise an image-code fragment for the
     * trimmed name is added with no confirm listener; commitAllowingStateLoss lets the add go
     * through even after the state is saved.
     */
    @Override
    public void onVerifyError(int code, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

        if (TextUtils.isEmpty(usernameEdit.getText()) || TextUtils.isEmpty(usernameEdit.getText().trim())) {
            return;
        }
        ImgAuthCodeFragment fragment = ImgAuthCodeFragment.newInstance(usernameEdit.getText().trim());
        getFragmentManager().beginTransaction().add(fragment, "LoginActivity").commitAllowingStateLoss();
    }

    /**
     * Adds an image-code fragment for the typed username whose confirm re-runs doLogin, so the
     * login is retried with the current field values. A blank username shows nothing.
     */
    @Override
    public void onLoginStart() {
        Utils.logDebug(this, "onNeedImgCaptcha 登录需要输入图形验证码");
        String phone = usernameEdit.getText();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(phone.trim())) {
            return;
        }
        ImgAuthCodeFragment fragment = ImgAuthCodeFragment.newInstance(phone);
        fragment.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                doLogin();
            }

            @Override
            public void onCancel() {

            }
        });
        getFragmentManager().beginTransaction().add(fragment, "LoginActivity").commitAllowingStateLoss();
    }

    /**
     * Records the error code as an event parameter. With auth-first enabled and at least one
     * factor, the controller starts and progress stays up. Otherwise progress is hidden and
     * AuthActivity opens with the ways, mobile, area code and factors.
     */
    @Override
    public void onAuthFactorError(int code, String msg, List<String> authways, String mobile, String interCode, List<AuthFactor> factors) {
        String username;
        if (TextUtils.isEmpty(usernameEdit.getText())) {
            username = "";
        } else {
            username = usernameEdit.getText().trim();
        }
        Map<String, Object> map = AnalyseUtils.newParamMap();
        map.put("code", "" + code);
        AnalyseUtils.recordDefaultClick(this, "b_oa_mwwxant7_mc", map);
        if (SsoLoginAgent.getInstance().getBuilder() != null && SsoLoginAgent.getInstance().getBuilder().isAuthFirstEnabled() && factors != null && factors.size() > 0) {
            authFirstController.startAuth(interCode, mobile, username, factors);
        } else {
            hideProgress();
            AuthActivity.start(JTLoginActivity.this, username, (ArrayList<String>) authways, mobile, interCode, (ArrayList<AuthFactor>) factors);
        }
    }

    /**
     * Shows the message with two buttons; confirm opens the forget-password flow in mode 0 for the
     * typed username, and cancel does nothing, leaving the form as it was.
     */
    @Override
    public void onCaptchaError(@NonNull String msg) {
        dialogManager.showCustomAlert(msg, new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                SsoHelper.openForgetPassword(JTLoginActivity.this, usernameEdit.getText(), 0, null);
            }

            @Override
            public void onCancel() {
            }
        }, getString(R.string.re_input), getString(R.string.forget_password));
    }

    /**
     * loginType is set to LOGIN_SUCCESS before anything else, even when the data is null.
     * handleLoginSuccess therefore skips the LOGIN_BY_AUTHS branch, and any later doLogin falls
     * through its switch.
     */
    @Override
    public void onLoginWithToken(@NotNull LoginResponse response, String path) {
        loginType = LOGIN_SUCCESS;
        Utils.logDebug(this, "原生登录页面登录成功");
        if (response == null || response.getData() == null) {
            return;
        }

        // Reports a 1.0 metric under the same names the failure path reports 0.0 for.
        if ("native/login/auth/pwd".equals(path)) {
            //调用登录接口成功
            SsoCatUtil.reportWithCommonParams("LoginAuthPwd", 1.0F);
        } else if ("native/third/auth/login".equals(path)) {
            SsoCatUtil.reportWithCommonParams("LoginAccountPwd", 1.0F);
        } else {
            "native/third/auth/login".equals(path);
        }
        handleLoginSuccess(response.getData().getSsoid(),
                response.getData().getTgc(),
                response.getData().getTgcCookieExpireTime(),
                response.getData().getTgcCookieName(),
                response.getData().getAccount(),
                response.getData().getFirstLoginType(),
                response.getData().getSsoIdExpireTime());
    }

    @Override
    public void showLoginMessage(String url) {
        CommonWebViewActivity.startWithHostPath(this, url);
    }

    /**
     * Hands the code, problem and URL to IAMWarningActivity.
     */
    @Override
    public void onLoginRejected(int code, @NotNull String problem, @NotNull String url) {
        IAMWarningActivity.start(this, code, problem, url);
    }

    @Override
    public void onLoginError(int code, String problem) {
    }

    /**
     * Picks a dialog from the account status. The first group offers an activation page for the
     * account; the disabled and deleted groups show an admin contact when owner name and account
     * are both present, or a fixed message otherwise. The last group shows a fixed message. Any
     * other status goes to onLoginFailedWithDetail.
     */
    @Override
    public void onLoginWithAccount(LoginResponse lr) {
        String accountName = lr.getData().getAccountName();
        String username = lr.getData().getUsername();
        String ownerName = lr.getData().getOwnerName();
        String ownerAccount = lr.getData().getOwnerAccount();
        String accountStatus = lr.getData().getAccountStatus();
        if ("AUTO_DISABLE".equals(accountStatus) || "AUTO_EXPIRE".equals(accountStatus) || "INTERFACE_DISABLE".equals(accountStatus)) {
            dialogManager.showCustomAlert(getString(R.string.account_stop_need_active), new DialogManager.OnCustomDialogListener() {
                @Override
                public void onConfirm() {
                    // The activation URL is the web base URL plus the activate-account path, with
                    // accountName, name and a fixed os value.
                    StringBuffer sb = new StringBuffer(HostFactory.getHosts().getWebBaseUrl())
                            .append("ssofe/activate-account?")
                            .append("accountName=").append(accountName)
                            .append("&name=").append(username)
                            .append("&os=nativeOS");
                    CommonWebViewActivity.start(JTLoginActivity.this, sb.toString());
                }

                @Override
                public void onCancel() {

                }
            }, getString(R.string.sso_cancel), getString(R.string.click_control));
        } else if ("OWNER_DISABLE".equals(accountStatus) || "TUYA_DISABLE".equals(accountStatus) || "FPLATFORM_DISABLE".equals(accountStatus) ||
                "USER_DISABLE".equals(accountStatus) || "MANAGER_DISABLE".equals(accountStatus)) {
            String msg;
            if (TextUtils.isEmpty(ownerName) || TextUtils.isEmpty(ownerAccount)) {
                msg = getString(R.string.account_stop_disable_to_6000);
            } else {
                // The format receives the owner name first, then the owner account.
                msg = String.format(getString(R.string.account_stop_disable_to_admin), ownerName, ownerAccount);
            }
            dialogManager.showCustomAlert(msg, new DialogManager.OnCustomDialogListener() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {

                }
            }, "", getString(R.string.sso_ignore));
        } else if ("AUTO_DELETE".equals(accountStatus) || "MANAGER_DELETE".equals(accountStatus) || "OWNER_DELETE".equals(accountStatus)) {
            String msg;
            if (TextUtils.isEmpty(ownerName) || TextUtils.isEmpty(ownerAccount)) {
                msg = getString(R.string.account_stop_delete_to_6000);
            } else {
                msg = String.format(getString(R.string.account_stop_delete_to_admin), ownerName, ownerAccount);
            }
            dialogManager.showCustomAlert(msg, new DialogManager.OnCustomDialogListener() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {

                }
            }, "", getString(R.string.sso_ignore));
        } else if ("INTERFACE_CLOSE".equals(accountStatus) || "RESIGN".equals(accountStatus) || "PASSIVE_LEFT".equals(accountStatus)) {
            dialogManager.showCustomAlert(getString(R.string.account_stop_other), new DialogManager.OnCustomDialogListener() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {

                }
            }, "", getString(R.string.sso_ignore));
        } else {
            // An empty path makes the failure handler skip its metric but still hide progress and
            // toast the message.
            onLoginFailedWithDetail(lr.getCode(), lr.getMsg(), "");
        }
    }

    public void onLoginResult(String resultStr) {

    }

    /**
     * Opens errMsg as a link for a result and returns false.
     */
    @Override
    public boolean checkAccountChannel(String channel, String errMsg, String telephone, String interCode) {
        CommonWebViewActivity.startLinkForResult(this, errMsg);
        return false;
    }

    /**
     * Shows the response message with cancel and change-password buttons. Confirm opens the
     * password flow in mode 1 for code 20022 and mode 2 for code 20003, passing the response data
     * along; any other code does nothing on confirm.
     */
    @Override
    public void onLoginSucceeded(LoginResponse lr) {
        dialogManager.showCustomAlert(lr.getMsg(), new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                if (lr.getCode() == 20022) {
                    SsoHelper.openForgetPassword(JTLoginActivity.this, usernameEdit.getText(), 1, lr.getData());
                } else if (lr.getCode() == 20003) {
                    SsoHelper.openForgetPassword(JTLoginActivity.this, usernameEdit.getText(), 2, lr.getData());
                }
            }

            @Override
            public void onCancel() {

            }
        }, "取消", "修改密码");
    }

    /**
     * An empty or null name leaves the field unchanged; otherwise the cursor is put after the last
     * character.
     */
    public void setUsername(String name) {
        if (!TextUtils.isEmpty(name)) {
            usernameEdit.setText(name);
            usernameEdit.getEditText().setSelection(name.length());
        }
    }

    /**
     * Shows the degraded notice and fetches the switch again so the presenter can decide the next
     * flow.
     */
    @Override
    public void needDegraded() {
        Utils.logDebug(this, "登录被降级了");
        Toast.makeText(this, R.string.degraded_info, Toast.LENGTH_SHORT).show();
        presenter.fetchDegradedSwitch();
    }

    /**
     * The privacy hooks bracket the whole handler, with enter before super and exit after both
     * branches.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        // For the web login, a null data intent counts as a cancel and finishes unless the client
        // id matches. RESULT_OK with data either goes to onLoginResult or is passed back to the
        // caller as is, and is recorded with type "i". Non-null data with any other result code
        // does nothing.
        if (requestCode == REQUEST_CODE_WEB_LOGIN) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    Utils.logDebug(this, "onActivityResult i版登录成功");
                    if (AcHelper.isDxClientIdMatched()) {
                        onLoginResult(data.getStringExtra("login_result"));
                    } else {
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    Map<String, Object> map = AnalyseUtils.newParamMap();
                    map.put("type", "i");
                    AnalyseUtils.recordDefaultClick(this, "b_oa_494xqigx_mc", map);
                }
            } else {
                Utils.logDebug(this, "i版取消登录");
                if (!AcHelper.isDxClientIdMatched()) {
                    finish();
                }
            }
        } else if (requestCode == 102) {
            if (data != null && resultCode == RESULT_OK) {
                String token = data.getStringExtra("token");
                if (!TextUtils.isEmpty(token)) {
                    presenter.thirdPartyLogin(token, Utils.buildDefaultRiskContext(JTLoginActivity.this));
                }
            }
        }
        ActivityResultAOP.onActivityResultExit();
    }

    /**
     * The order matters: presenter, dialogs and controller first, then view lookup, then any
     * finished login carried by the intent, and only then mode setup and listeners.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jt_login);
        overridePendingTransition(R.anim.open_alpha, R.anim.close_alpha);
        presenter = new LoginPresenter(this);
        dialogManager = new DialogManager(this);
        authFirstController = new AuthFirstController(this);
        initView();
        handleOtherLoginResult(getIntent());
        // handleOtherLoginResult may have finished the screen; returning here skips mode setup,
        // listeners and the page event.
        if (isFinishing()) {
            return;
        }
        initByLoginType(getIntent());
        setListeners();
        // The page event records which mode the screen opened in.
        Map<String, Object> map = AnalyseUtils.newParamMap();
        map.put("type", loginType + "");
        AnalyseUtils.recordDefaultClick(this, "b_oa_14z7281q_mc", map);
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed and presenter work is dropped before super, so no callback reaches
        // a destroyed screen.
        dialogManager.dismissDialogs();
        presenter.clearDisposables();
        super.onDestroy();
    }

    /**
     * Routes a return to an existing instance by its backFrom value; an empty one is ignored. The
     * new intent is not passed to setIntent, so getIntent still returns the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String backFrom = intent.getStringExtra(INTENT_KEY_BACK_FROM);
            if (TextUtils.isEmpty(backFrom)) {
                return;
            }

            if (BACK_FROM_RESET_PASSWORD.equals(backFrom)) {
                String username = intent.getStringExtra(INTENT_KEY_USERNAME);
                usernameEdit.setText(username);
                passwordEdit.setText("");
                passwordEdit.showKeyboardOnLayout();
                updateLoginButtonState();
            } else if (BACK_FROM_PWD_AUTH.equals(backFrom)) {
                // The back button is forced visible before the mode setup runs again from the new
                // intent.
                View view = findViewById(R.id.mBackBtn);
                view.setVisibility(View.VISIBLE);
                loginType = intent.getIntExtra(INTENT_KEY_TYPE, LOGIN_BY_PWD);
                initByLoginType(intent);
            } else if (BACK_FROM_DEGRADED.equals(backFrom)) {
                this.presenter.fetchDegradedSwitch();
            } else if (OTHER_LOGIN_SUCCESS.equals(backFrom)) {
                String loginResultStr = intent.getStringExtra("login_result");
                Utils.logDebug(this, "走了new intent中的 登录成功");
                if (TextUtils.isEmpty(loginResultStr)) {
                    return;
                }
                if (intent.hasExtra(INTENT_KEY_TYPE)) {
                    loginType = intent.getIntExtra(INTENT_KEY_TYPE, LOGIN_BY_PWD);
                }
                try {
                    // This path parses with Gson into SSOInfo, while onCreate's path reads the
                    // same extra with JSONObject; any failure here is only logged.
                    SSOInfo result = new Gson().fromJson(loginResultStr, SSOInfo.class);
                    processLoginSuccess(result);
                } catch (Exception e1) {
                    Utils.logException(e1);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are closed whenever the screen leaves the foreground.
        dialogManager.dismissDialogs();
    }

    @Override
    protected void onStart() {
        // Asks the agent to request select-account login on every start, before super.onStart
        // runs.
        SsoLoginAgent.getInstance().requestSelectAccountLogin();
        super.onStart();
    }

    @Override
    public void showProgress() {
        // A progress dialog is not shown once the activity is finishing.
        if (!isFinishing()) {
            dialogManager.showProgress(getString(R.string.sso_login_loading));
        }
    }

    /**
     * 判断字符串是否为数字
     */
    private boolean isNumeric(String text) {
        return text.matches("[0-9]*");
    }

    @Override
    public boolean isChannelAvailable(String channel) {
        // Always reports the channel as unavailable.
        return false;
    }

    @Override
    public void onCaptchaVerified(@NonNull String message) {
        dialogManager.showAlert(message);
    }

    @Override
    public void hideProgress() {
        dialogManager.dismissProgressDialog();
    }

    @Override
    public void onStatusError(int code, String problem) {
        IAMWarningActivity.start(this, code, problem, "");
    }

    @Override
    public void showAccountChoices(List<String> accounts) {

    }

    /**
     * Public hook that closes every dialog the manager holds.
     */
    public void hideDialogs() {
        dialogManager.dismissDialogs();
    }
}
