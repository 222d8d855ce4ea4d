/*
 * Collects an account and a phone number, checks them through VerifyAccountAndPhonePresenter and
 * finishes the resulting login, with the mode taken from an intent extra. onCreate builds the
 * presenter and reads the extras, then wires the views and listeners and applies the mode layout
 * last. The get-code button starts presenter.checkCurrentChannel, and the presenter answers
 * through the view callbacks: checkAccountChannel, isChannelAvailable, the image-captcha fragment,
 * the launch of SmsCaptchaCodeActivity, or onVerifySuccess. A successful login goes through
 * processLoginSuccess, which stores the TGC and cookie, serialises a LoginResult and either passes
 * it to handleLoginResult or returns it to the caller and finishes. Login results from other
 * screens come back through startWithLoginResult into onCreate or onNewIntent.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.gson.Gson;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.ssologin.HostFactory;
import com.meituan.ssologin.R;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.config.GlobalLoginPattern;
import com.meituan.ssologin.entity.LoginResult;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.presenter.VerifyAccountAndPhonePresenter;
import com.meituan.ssologin.utils.AnalyseUtils;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.QuickPreferences;
import com.meituan.ssologin.utils.TgcManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.business.AcHelper;
import com.meituan.ssologin.utils.business.CookieHelper;
import com.meituan.ssologin.utils.business.LoginHelper;
import com.meituan.ssologin.view.api.IVerifyAccountAndPhoneView;
import com.meituan.ssologin.view.fragment.ImgAuthCodeFragment;
import com.meituan.ssologin.view.widget.AgreementClickSpan;
import com.meituan.ssologin.view.widget.EntranceView;
import com.meituan.ssologin.view.widget.LoginEditText;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证帐号与手机号，按 intent_key_to 区分场景：
 * 0 短信验证码登录，1 忘记密码，2 短信验证，3 修改密码，4 设备信任验证
 */

public class VerifyAccountAndPhoneActivity extends BaseActivity implements IVerifyAccountAndPhoneView {
    public static final String INTENT_KEY_TO = "intent_key_to";
    public static final String INTENT_KEY_FROM = "intent_key_from";
    public static final String INTENT_KEY_ACCOUNT = "intent_key_account";
    public static final String INTENT_KEY_PHONE = "intent_key_phone";
    public static final String INTENT_KEY_INTER_CODE = "intent_key_inter_code";
    public static final String INTENT_KEY_FROM_TITLE = "intent_key_from_title";
    /**
     * Request code for CountryCodeActivity; onActivityResult reads a "country_code" extra only
     * when this code returns RESULT_OK.
     */
    public static final int REQUEST_CODE_COUNTRY_CODE = 10;
    /**
     * Value of from when the launching intent carries no INTENT_KEY_FROM, as with
     * startAccountLogin.
     */
    public static final int DEFAULT_FROM = 2;
    /**
     * An intent whose INTENT_KEY_BACK_FROM equals OTHER_LOGIN_SUCCESS carries a "login_result"
     * JSON that handleIntentLoginResult turns into a finished login.
     */
    public static final String INTENT_KEY_BACK_FROM = "intent_key_back_from";
    public static final String OTHER_LOGIN_SUCCESS = "other_login_success";
    private DialogManager dialogManager;
    private VerifyAccountAndPhonePresenter presenter;
    /**
     * Set only in processLoginSuccess; a null account there becomes an empty string in
     * LoginResult.
     */
    private String loginAccount;
    private LoginEditText accountEdit;
    private LoginEditText phoneEdit;
    private ConstraintLayout rootLayout;
    private TextView authAccountText;
    private TextView accountAndPassLoginBtn;
    private TextView titleText;
    private Button getCodeBtn;
    private TextView backBtn;
    private TextView unableAuthBtn;
    private TextView feedbackBtn;
    /**
     * Mode from INTENT_KEY_TO, default 0; it selects the layout, the analytics page and how the
     * channel callbacks behave.
     */
    private int pageType;
    private String fromTitle;
    private int from;
    private String initialAccount;
    private String phone;
    private String interCode;
    /**
     * Stops the global-layout listener from restarting the shift animation on every layout pass
     * while the keyboard stays open.
     */
    private boolean keyboardShown = false;
    private ImageView agreementCheck;
    private View agreementContainer;
    private View agreementWrap;
    private TextView agreementText;
    /**
     * Set to true only in mode 0 when at least one agreement link was built; the get-code click
     * then requires the check mark to be selected.
     */
    private boolean needAgreement;

    /**
     * Applies the per-mode title, focus, field order and extras; it runs last in onCreate because
     * mode 3 reads the account text already filled from initialAccount.
     */
    private void configureViewForMode() {
        switch (pageType) {
            case 0:
                // Login pattern 1 uses a fixed title and hides the password-login button; pattern
                // 2 takes the title and logo from the SsoLoginAgent builder and shows it; other
                // patterns change neither.
                if (1 == GlobalLoginPattern.getLoginPattern()) {
                    titleText.setText(R.string.sms_auth_code_login);
                    accountAndPassLoginBtn.setVisibility(View.INVISIBLE);
                } else if (2 == GlobalLoginPattern.getLoginPattern()) {
                    if (SsoLoginAgent.getInstance().getBuilder() != null) {
                        if (!SsoLoginAgent.getInstance().getBuilder().isShowLogo()) {
                            titleText.setCompoundDrawables(null, null, null, null);
                        } else {
                            Drawable topDrawable = getResources().getDrawable(R.drawable.ic_logo);
                            // setCompoundDrawables draws nothing without bounds, so bounds are set
                            // to the drawable's minimum size; passing it first places the logo
                            // left of the title.
                            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                            titleText.setCompoundDrawables(topDrawable, null, null, null);
                        }
                        titleText.setText(SsoLoginAgent.getInstance().getBuilder().getLoginTitle());
                        titleText.setTextColor(Color.parseColor("#222222"));
                        titleText.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    accountAndPassLoginBtn.setVisibility(View.VISIBLE);
                }

                // With no preset phone and country code the phone field is editable and gets the
                // keyboard; with both preset, initListeners has locked the field, so focus goes to
                // the title.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(interCode)) {
                    phoneEdit.showKeyboardOnLayout();
                } else {
                    titleText.requestFocus();
                }
                // When the account field gains focus with a country code and number typed, the
                // presenter looks up the login channel; its answer comes back through
                // checkAccountChannel, which may fill in the account.
                accountEdit.addFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus && !TextUtils.isEmpty(phoneEdit.getCountryCode()) && !TextUtils.isEmpty(phoneEdit.getText())) {
                            presenter.fetchLoginChannel(phoneEdit.getCountryCode(), phoneEdit.getText(), Utils.buildDefaultRiskContext(VerifyAccountAndPhoneActivity.this));
                        }
                    }
                });
                // Reconnects the constraints so the phone field sits under the account label, the
                // account field under the phone and the code button area under the account; modes
                // 2, 3 and 4 keep the XML order.
                ConstraintSet set = new ConstraintSet();
                set.clone(rootLayout);
                set.connect(R.id.mPhoneEdit, ConstraintSet.TOP, R.id.mAuthAccountText, ConstraintSet.BOTTOM);
                set.connect(R.id.mAccountEdit, ConstraintSet.TOP, R.id.mPhoneEdit, ConstraintSet.BOTTOM);
                set.connect(R.id.get_code_container, ConstraintSet.TOP, R.id.mAccountEdit, ConstraintSet.BOTTOM);
                set.applyTo(rootLayout);

                // Each builder agreement maps a title to a URL; entries with an empty title or URL
                // are skipped. Two valid entries A and B give "我已阅读并同意 A、B", with "A、" and "B" as
                // separate links.
                Map<String, String> agreementMap = SsoLoginAgent.getInstance().getBuilder() != null ? SsoLoginAgent.getInstance().getBuilder().getAgreements() : null;
                if (null != agreementMap && agreementMap.size() > 0) {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    int index = 0;

                    for (Map.Entry<String, String> entry : agreementMap.entrySet()) {

                        index++;
                        final String title = entry.getKey();
                        final String url = entry.getValue();
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                            if (index == 1) {
                                builder.append("我已阅读并同意 ");
                            }
                            // The span runs from the title's start to after its separator, so the
                            // "、" belongs to the preceding link.
                            int start = builder.length();
                            builder.append(title);
                            if (index != agreementMap.size()) {
                                builder.append("、");
                            }
                            int end = builder.length();
                            // Tapping a link opens its URL in CommonWebViewActivity.
                            builder.setSpan(new AgreementClickSpan(VerifyAccountAndPhoneActivity.this, Color.parseColor("#0A70F5"), false) {
                                @Override
                                public void onClick(View view) {
                                    CommonWebViewActivity.start(VerifyAccountAndPhoneActivity.this, url);
                                }
                            }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }


                    // The agreement box is shown and required only when an entry produced a link.
                    if (builder.length() > 0) {
                        needAgreement = true;
                        // The cast requires the get-code button's parent to be a RelativeLayout;
                        // the 15dp top margin leaves room for the agreement box above it.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getCodeBtn.getLayoutParams();
                        layoutParams.topMargin = (int) Utils.dpToPxFromContext(this, 15.0f);
                        getCodeBtn.setLayoutParams(layoutParams);
                        // ClickableSpans only receive taps when the TextView has
                        // LinkMovementMethod; the white highlight colour replaces the default
                        // highlight on a pressed link.
                        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
                        agreementText.setText(builder);
                        agreementText.setHighlightColor(Color.parseColor("#ffffff"));
                        agreementContainer.setVisibility(View.VISIBLE);
                    }

                }

                // Builder buttons map a label to a click listener; EntranceView renders them under
                // the optional entrance title, pinned to the bottom of entrance_relative_layout1.
                String entranceStr = SsoLoginAgent.getInstance().getBuilder() != null ? SsoLoginAgent.getInstance().getBuilder().getEntranceTitle() : null;
                Map<String, View.OnClickListener> entranceMap = SsoLoginAgent.getInstance().getBuilder() != null ? SsoLoginAgent.getInstance().getBuilder().getButtons() : null;
                if (null != entranceMap && entranceMap.size() > 0) {
                    RelativeLayout entranceRl = findViewById(R.id.entrance_relative_layout1);
                    EntranceView entranceView = new EntranceView(this, entranceMap, entranceStr);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    entranceRl.addView(entranceView, params);
                }

                break;
            // Same phone-then-account order and channel lookup as mode 0, but without the
            // login-pattern title, agreements or entrance buttons.
            case 1: //忘记密码
                titleText.setText(R.string.forget_password);

                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(interCode)) {
                    phoneEdit.showKeyboardOnLayout();
                } else {
                    titleText.requestFocus();
                }
                accountEdit.addFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus && !TextUtils.isEmpty(phoneEdit.getCountryCode()) && !TextUtils.isEmpty(phoneEdit.getText())) {
                            presenter.fetchLoginChannel(phoneEdit.getCountryCode(), phoneEdit.getText(), Utils.buildDefaultRiskContext(VerifyAccountAndPhoneActivity.this));
                        }
                    }
                });
                ConstraintSet set1 = new ConstraintSet();
                set1.clone(rootLayout);
                set1.connect(R.id.mPhoneEdit, ConstraintSet.TOP, R.id.mAuthAccountText, ConstraintSet.BOTTOM);
                set1.connect(R.id.mAccountEdit, ConstraintSet.TOP, R.id.mPhoneEdit, ConstraintSet.BOTTOM);
                set1.connect(R.id.get_code_container, ConstraintSet.TOP, R.id.mAccountEdit, ConstraintSet.BOTTOM);
                set1.applyTo(rootLayout);
                break;
            // The keyboard goes to the account field when it is empty, otherwise to the phone
            // field; the field order stays as in the layout XML.
            case 3: //修改密码
                titleText.setText(R.string.sso_modify_password);
                if (TextUtils.isEmpty(accountEdit.getText())) {
                    accountEdit.showKeyboardOnLayout();
                } else {
                    phoneEdit.showKeyboardOnLayout();
                }
                break;
            // The account field is hidden but still holds initialAccount from onCreate, so the
            // channel check still sends it; the account is shown as a read-only label instead.
            case 2: //短信验证
                titleText.setText(R.string.phone_sms_verify);
                accountEdit.setVisibility(View.GONE);
                authAccountText.setText("认证帐号:" + initialAccount);
                authAccountText.setVisibility(View.VISIBLE);
                unableAuthBtn.setVisibility(View.VISIBLE);
                feedbackBtn.setVisibility(View.GONE);
                break;
            // Device-trust verification uses the same layout as mode 2 and differs only in its
            // title.
            case 4:
                titleText.setText(R.string.phone_device_trust_verify);
                accountEdit.setVisibility(View.GONE);
                authAccountText.setText("认证帐号:" + initialAccount);
                authAccountText.setVisibility(View.VISIBLE);
                unableAuthBtn.setVisibility(View.VISIBLE);
                feedbackBtn.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // A caller-supplied title replaces any title set above, including the builder title from
        // mode 0.
        if (!TextUtils.isEmpty(fromTitle)) {
            titleText.setText(fromTitle);
        }
    }

    /**
     * Missing string extras come back as null; intents from startWithLoginResult carry no
     * INTENT_KEY_TO, so a new instance created by them runs in mode 0.
     */
    private void readIntentExtras(Intent aIntent) {
        pageType = aIntent.getIntExtra(INTENT_KEY_TO, 0);
        from = aIntent.getIntExtra(INTENT_KEY_FROM, DEFAULT_FROM);
        initialAccount = aIntent.getStringExtra(INTENT_KEY_ACCOUNT);

        fromTitle = aIntent.getStringExtra(INTENT_KEY_FROM_TITLE);
        phone = aIntent.getStringExtra(INTENT_KEY_PHONE);
        interCode = aIntent.getStringExtra(INTENT_KEY_INTER_CODE);
    }


    /**
     * A zero offset means the get-code button is already above the keyboard, so no animation is
     * started and the layout stays where it is.
     */
    private void animateRootLayout(int translationY) {
        if (translationY == 0) {
            return;
        }
        rootLayout.animate().translationY(translationY)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .start();

    }

    /**
     * The TGC goes to TgcManager and the cookie name to preferences before the cookie is written;
     * a failing cookie write is only logged and the login still completes.
     */
    private void processLoginSuccess(String ssoid, String tgc, int tgcCookieExpireTime, String tgcCookieName, String account, String firstLoginType, long ssoIdExpireTime, String acResponse) {
        Utils.logDebug(this, "VerifyAccountAndPhoneActivity   processLoginSuccess tgcCookieName: " + tgcCookieName);
        loginAccount = account;
        TgcManager.getInstance().setTgc(tgc);
        QuickPreferences.getInstance().putString("key_tgc_cookie", tgcCookieName);

        try {
            CookieHelper.getInstance().setSsoCookie(tgcCookieExpireTime, tgcCookieName, tgc);
        } catch (Throwable e) {
            Utils.logException(e);
        }

        try {
            Intent intent = new Intent();
            // Empty firstLoginType becomes null so Gson leaves the field out of the JSON;
            // acResponse is passed through unchanged.
            LoginResult lr = new LoginResult(ssoid, HostFactory.getHosts().getAppId(), loginAccount == null ? "" : loginAccount, TextUtils.isEmpty(firstLoginType) ? null : firstLoginType, ssoIdExpireTime, acResponse);
            String loginResult = new Gson().toJson(lr);

            // When AcHelper.isDxClientIdMatched() is true the JSON goes to handleLoginResult and
            // the activity stays open; otherwise LoginHelper is notified and the JSON is returned
            // as "login_result" with RESULT_OK before finishing.
            if (AcHelper.isDxClientIdMatched()) {
                handleLoginResult(loginResult);
            } else {
                LoginHelper.getInstance().notifyLoginSuccess(loginResult);

                intent.putExtra("login_result", loginResult);
                setResult(Activity.RESULT_OK, intent);
                finish();

            }
            // The fade transition is applied on both branches.
            overridePendingTransition(R.anim.open_alpha, R.anim.close_alpha);
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Returns the root layout to its original position when the keyboard closes; it is paired with
     * animateRootLayout's upward shift.
     */
    private void resetRootLayout() {
        rootLayout.animate().translationY(0)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * 设备信任验证场景
     */
    public static void startPhoneTrustVerify(Activity startingActivity, String lockedAccount, int from, String phone, String interCode, String fromTitle) {
        // Mode 4: the locked account is shown as a label and the preset phone and country code
        // lock the phone field if both are non-empty.
        Intent intent = new Intent(startingActivity, VerifyAccountAndPhoneActivity.class);
        intent.putExtra(INTENT_KEY_ACCOUNT, lockedAccount);
        intent.putExtra(INTENT_KEY_PHONE, phone);
        intent.putExtra(INTENT_KEY_INTER_CODE, interCode);
        intent.putExtra(INTENT_KEY_FROM, from);
        intent.putExtra(INTENT_KEY_FROM_TITLE, fromTitle);
        intent.putExtra(INTENT_KEY_TO, 4);
        startingActivity.startActivity(intent);
    }

    /**
     * 修改密码场景
     */
    public static void startModifyPassword(Activity startingActivity, String account, int from) {
        // Mode 3: the account prefills the editable account field; no phone is passed, so the
        // phone field stays editable.
        Intent intent = new Intent(startingActivity, VerifyAccountAndPhoneActivity.class);
        intent.putExtra(INTENT_KEY_ACCOUNT, account);
        intent.putExtra(INTENT_KEY_FROM, from);
        intent.putExtra(INTENT_KEY_TO, 3);
        startingActivity.startActivity(intent);
    }

    /**
     * 忘记密码场景
     */
    public static void startForgetPassword(Activity startingActivity, String account, int from) {
        // Mode 1: the account prefills the field, and the channel callbacks then follow the
        // password-recovery path.
        Intent intent = new Intent(startingActivity, VerifyAccountAndPhoneActivity.class);
        intent.putExtra(INTENT_KEY_ACCOUNT, account);
        intent.putExtra(INTENT_KEY_FROM, from);
        intent.putExtra(INTENT_KEY_TO, 1);
        startingActivity.startActivity(intent);
    }

    /**
     * 短信验证码登录场景
     */
    public static void startAccountLogin(Activity startingActivity, String id) {
        // Mode 0 with no from extra, so from falls back to DEFAULT_FROM.
        Intent intent = new Intent(startingActivity, VerifyAccountAndPhoneActivity.class);
        intent.putExtra(INTENT_KEY_ACCOUNT, id);
        intent.putExtra(INTENT_KEY_TO, 0);
        startingActivity.startActivity(intent);
    }

    /**
     * 携带登录结果回到本页面
     */
    public static void startWithLoginResult(Activity startingActivity, String result) {
        Intent intent = new Intent(startingActivity, VerifyAccountAndPhoneActivity.class);
        // setFlags replaces any earlier flags before SINGLE_TOP is added; with CLEAR_TOP the
        // existing instance in the task is brought forward and receives the intent in onNewIntent,
        // otherwise a new instance handles it in onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra(INTENT_KEY_BACK_FROM, OTHER_LOGIN_SUCCESS);
        intent.putExtra("login_result", result);
        startingActivity.startActivity(intent);
    }

    /**
     * 携带登录结果回到本页面，requestCode 大于 0 时等待结果
     */
    public static void startWithLoginResultForResult(Activity startingActivity, String result, int requestCode) {
        Intent intent = new Intent(startingActivity, VerifyAccountAndPhoneActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra(INTENT_KEY_BACK_FROM, OTHER_LOGIN_SUCCESS);
        intent.putExtra("login_result", result);
        // Request codes of zero or less start the activity without waiting for a result.
        if (requestCode > 0) {
            startingActivity.startActivityForResult(intent, requestCode);
        } else {
            startingActivity.startActivity(intent);
        }
    }

    /**
     * 短信验证场景
     */
    public static void startSmsVerify(Activity startingActivity, String lockedAccount, int from, String phone, String interCode, String fromTitle) {
        // Mode 2: like startPhoneTrustVerify but with the SMS-verification title.
        Intent intent = new Intent(startingActivity, VerifyAccountAndPhoneActivity.class);
        intent.putExtra(INTENT_KEY_ACCOUNT, lockedAccount);
        intent.putExtra(INTENT_KEY_PHONE, phone);
        intent.putExtra(INTENT_KEY_INTER_CODE, interCode);
        intent.putExtra(INTENT_KEY_FROM, from);
        intent.putExtra(INTENT_KEY_FROM_TITLE, fromTitle);
        intent.putExtra(INTENT_KEY_TO, 2);
        startingActivity.startActivity(intent);
    }


    /**
     * Looks up the views and sets the visibility that depends on the SsoLoginAgent builder; with
     * no builder, the feedback and back buttons keep their XML visibility.
     */
    private void initView() {
        rootLayout = (ConstraintLayout) findViewById(R.id.mRootLayout);
        titleText = (TextView) findViewById(R.id.mTitleText);
        accountEdit = (LoginEditText) findViewById(R.id.mAccountEdit);
        phoneEdit = (LoginEditText) findViewById(R.id.mPhoneEdit);
        getCodeBtn = (Button) findViewById(R.id.mGetCodeBtn);
        backBtn = findViewById(R.id.mBackBtn);
        unableAuthBtn = findViewById(R.id.mUnableAuthBtn);
        feedbackBtn = findViewById(R.id.mFeedbackBtn);

        if (SsoLoginAgent.getInstance().getBuilder() != null) {
            if (!SsoLoginAgent.getInstance().getBuilder().hasValidContacts()) {
                feedbackBtn.setVisibility(View.GONE);
            }
            // The back button shows in login pattern 1, or in pattern 2 when the builder asks for
            // it; every other case hides it.
            if ((GlobalLoginPattern.getLoginPattern() == 2 && SsoLoginAgent.getInstance().getBuilder().isShowBackButton()) || GlobalLoginPattern.getLoginPattern() == 1) {
                backBtn.setVisibility(View.VISIBLE);
            } else {
                backBtn.setVisibility(View.GONE);
            }

        }

        authAccountText = (TextView) findViewById(R.id.mAuthAccountText);
        agreementText = findViewById(R.id.agreement_tv);
        agreementContainer = findViewById(R.id.agreenment_container);
        agreementWrap = findViewById(R.id.agreement_wrap);
        agreementCheck = findViewById(R.id.agreement_rb);
        // The selected state of the check image is the consent flag read by the get-code click;
        // tapping anywhere in the wrapper toggles it.
        agreementWrap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                agreementCheck.setSelected(!agreementCheck.isSelected());
            }
        });

        accountAndPassLoginBtn = (TextView) findViewById(R.id.mAccountAndPassLoginBtn1);
        // Opens the password login screen in JTLoginActivity with the account typed so far and
        // request code 100.
        accountAndPassLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEdit.getText().toString();
                JTLoginActivity.startLoginWithPassword(VerifyAccountAndPhoneActivity.this, 1, account, "", 100);
            }
        });

    }

    /**
     * Must run after readIntentExtras because the phone and country-code fields decide whether the
     * phone field is locked.
     */
    private void initListeners() {
        // Country-code picking is wired only when the phone is editable; a preset phone and code
        // are shown read-only.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(interCode)) {
            phoneEdit.setOnCountryCodeClickListener(new LoginEditText.OnCountryCodeClickListener() {
                @Override
                public void onCountryCodeClick() {
                    Intent intentWithResult = new Intent(VerifyAccountAndPhoneActivity.this, CountryCodeActivity.class);
                    startActivityForResult(intentWithResult, REQUEST_CODE_COUNTRY_CODE);
                }
            });

        } else {
            phoneEdit.setInputEnabled(false);
            phoneEdit.setText(phone);
            phoneEdit.setCountryCode(interCode);

            // The button is enabled directly because the text watchers below are not yet attached
            // when the preset phone is set.
            getCodeBtn.setEnabled(true);
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        accountEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable aEditable) {
            }

            @Override
            public void beforeTextChanged(CharSequence aCharSequence, int aI, int aI1, int aI2) {
            }

            @Override
            public void onTextChanged(CharSequence aCharSequence, int aI, int aI1, int aI2) {
                // The button is enabled only while both the phone and account fields are
                // non-empty; either field emptying disables it again.
                if (TextUtils.isEmpty(phoneEdit.getText()) || TextUtils.isEmpty(accountEdit.getText())) {
                    getCodeBtn.setEnabled(false);
                } else {
                    getCodeBtn.setEnabled(true);
                }
            }
        });

        phoneEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable aEditable) {
            }

            @Override
            public void beforeTextChanged(CharSequence aCharSequence, int aI, int aI1, int aI2) {
            }

            @Override
            public void onTextChanged(CharSequence aCharSequence, int aI, int aI1, int aI2) {
                // Same rule as the account watcher, so an edit to either field re-evaluates both.
                if (TextUtils.isEmpty(phoneEdit.getText()) || TextUtils.isEmpty(accountEdit.getText())) {
                    getCodeBtn.setEnabled(false);
                } else {
                    getCodeBtn.setEnabled(true);
                }
            }
        });

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // The consent check applies only when mode 0 built agreement links; otherwise the
                // box is hidden and ignored.
                if (needAgreement && !agreementCheck.isSelected()) {
                    Toast.makeText(VerifyAccountAndPhoneActivity.this, "请勾选同意后再进行登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                AnalyseUtils.recordClick(VerifyAccountAndPhoneActivity.this, "b_oa_ndvvzak7_mc",
                        "c_oa_e82mgbkk", null);
                // Sends the account, country code, phone number and risk context; the presenter's
                // answer arrives through the view callbacks below.
                presenter.checkCurrentChannel(accountEdit.getText(), phoneEdit.getCountryCode(), phoneEdit.getText(), Utils.buildDefaultRiskContext(VerifyAccountAndPhoneActivity.this));
            }
        });

        unableAuthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aV) {
                // Both this button and feedbackBtn open the same options dialog through the shared
                // dialogManager.
                Utils.showOptionsDialog(VerifyAccountAndPhoneActivity.this, dialogManager);
            }
        });

        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                Utils.showOptionsDialog(VerifyAccountAndPhoneActivity.this, dialogManager);
            }
        });

        // Detects the soft keyboard by comparing the visible window frame with the root view
        // height.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(r);

                final int mRootViewHeight = rootLayout.getRootView().getHeight();
                // Example: root height 2400 gives a threshold of 800; a visible frame ending at
                // 1400 hides 1000 pixels, which is more than 800, so the keyboard counts as open.
                final int heightDiff = mRootViewHeight / 3;
                int otherHeight = (int) (getCodeBtn.getBottom() + Utils.intToDpPx(16, getResources().getDisplayMetrics()));

                if (mRootViewHeight - r.bottom > heightDiff) { //if more than 1/3 of the screen, its probably a keyboard...
                    // keyboard is opened
                    if (!keyboardShown) {
                        // Example at 3px per dp: button bottom 1500 gives otherHeight 1548; with
                        // r.bottom 1400, dy = -(1548 - 1400 + 48) = -196, leaving the button 96px
                        // (32dp) above the keyboard.
                        int dy = r.bottom < otherHeight ? (int) -(otherHeight - r.bottom + Utils.intToDpPx(16, getResources().getDisplayMetrics())) : 0;
                        keyboardShown = true;
                        animateRootLayout(dy);
                    }

                } else if (keyboardShown) {
                    keyboardShown = false;
                    resetRootLayout();
                }
            }
        });
    }

    /**
     * Acts only when INTENT_KEY_BACK_FROM is OTHER_LOGIN_SUCCESS and "login_result" is non-empty;
     * every other intent is ignored.
     */
    private void handleIntentLoginResult(Intent intent) {
        if (intent != null) {
            String backFrom = intent.getStringExtra(INTENT_KEY_BACK_FROM);
            if (TextUtils.isEmpty(backFrom)) {
                return;
            }
            if (OTHER_LOGIN_SUCCESS.equals(backFrom)) {
                String result = intent.getStringExtra("login_result");
                Utils.logDebug(this, "走了new intent中的 登录成功");
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Missing keys yield "" or 0 from the opt accessors instead of throwing, so a
                    // partial result still reaches processLoginSuccess; the whole JSON text is
                    // passed on as acResponse.
                    String ssoId = jsonObject.optString("ssoid");
                    String tgc = jsonObject.optString("tgc");
                    int tgcCookieExpireTime = jsonObject.optInt("tgcCookieExpireTime");
                    String tgcCookieName = jsonObject.optString("tgcCookieName");
                    String account = jsonObject.optString("account");
                    String firstLoginType = jsonObject.optString("firstLoginType");
                    long ssoIdExpireTime = jsonObject.optLong("ssoIdExpireTime");
                    processLoginSuccess(ssoId, tgc, tgcCookieExpireTime, tgcCookieName, account, firstLoginType, ssoIdExpireTime, jsonObject.toString());
                } catch (JSONException e) {
                    Utils.logException(e);
                }
            }
        }
    }

    @Override
    public void showVerifyMessage(String verifyMessage) {
        Utils.logDebug(this, "checkedPhoneAndMisFailed 检查手机号和mis是否匹配失败" + verifyMessage);
        Toast.makeText(this, verifyMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * In mode 1 this always returns true and fills the account when one is given; in other modes a
     * non-"sso" channel with a URL opens that URL for a result and returns false.
     */
    @Override
    public boolean checkAccountChannel(String loginChannel, String channelUrl, String userName, String account) {
        if (1 == pageType) {  //忘记密码
            if (!TextUtils.isEmpty(account)) {
                accountEdit.setText(account);
                return true;
            }
        } else {
            if (!"sso".equals(loginChannel) && !TextUtils.isEmpty(channelUrl)) {  //三方账号
                Utils.hideKeyboard(this);
                CommonWebViewActivity.startLinkForResult(this, channelUrl);
                return false;
            }
            // Only a non-empty account overwrites the field, so the user's text survives an empty
            // answer.
            if (!TextUtils.isEmpty(account)) {
                accountEdit.setText(account);
            }
        }
        return true;
    }

    /**
     * Only mode 1 handles an unavailable channel: it shows a confirm dialog and returns true;
     * every other mode returns false and shows nothing.
     */
    @Override
    public boolean isChannelAvailable(String account) {
        if (1 == pageType) {  //忘记密码
            dialogManager.showConfirmDialog(getString(R.string.sso_forget_password_account_message),
                    new DialogManager.OnCustomDialogListener() {
                        @Override
                        public void onConfirm() {
                            HostFactory.Hosts hosts = HostFactory.getHosts();
                            // Development, test and pre-production hosts get the test recovery
                            // page; any other host type gets the production page.
                            String forgetUrl = hosts instanceof HostFactory.DevHosts || hosts instanceof HostFactory.TestHosts || hosts instanceof HostFactory.PpeHosts
                                    ? "http://account.test.example/pwdFind?redirect_url=http%3A%2F%2Faccount.test.example%2Flogin%3Fredirect_url%3Dhttp%253A%252F%252Fim.test.example" : "https://portal.example/home/pwdFind?redirect_url=https%3A%2F%2Fportal.example%2Fhome%2Flogin%3Fredirect_url%3Dhttps%253A%252F%252Fportal.example";
                            CommonWebViewActivity.start(VerifyAccountAndPhoneActivity.this, forgetUrl);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, getString(R.string.sso_cancel), getString(R.string.sso_next_step));
            // The account is filled at once, before the user answers the dialog.
            accountEdit.setText(account);
            return true;
        }
        return false;
    }


    /**
     * Login pattern 1 hands the converted login data to JTLoginActivity and closes this screen;
     * pattern 2 completes the login here; other patterns do nothing.
     */
    @Override
    public void onVerifySuccess(@NotNull LoginResponse loginResponse) {
        if (1 == GlobalLoginPattern.getLoginPattern()) {
            Utils.logDebug(this, "三方passport登录成功");
            String tong = null;
            try {
                tong = AcHelper.loginDataToJson(loginResponse.getData());
                JTLoginActivity.startOtherLoginSuccess(this, tong);
                finish();
            } catch (Exception e) {
                Utils.logException(e);
            }
        } else if (2 == GlobalLoginPattern.getLoginPattern()) {
            // Pattern 2 drops a response with no data silently, without a message.
            if (loginResponse == null || loginResponse.getData() == null) {
                return;
            }
            String tong = null;
            try {
                tong = AcHelper.loginDataToJson(loginResponse.getData());
                // The converted JSON from AcHelper becomes the acResponse stored in LoginResult;
                // any exception is only logged.
                processLoginSuccess(loginResponse.getData().getSsoid(), loginResponse.getData().getTgc(),
                        loginResponse.getData().getTgcCookieExpireTime(), loginResponse.getData().getTgcCookieName(),
                        loginResponse.getData().getAccount(), loginResponse.getData().getFirstLoginType(),
                        loginResponse.getData().getSsoIdExpireTime(), tong);
            } catch (Exception e) {
                Utils.logException(e);
            }
        }
    }

    /**
     * Shows the error text in a fixed colour across its whole length, in a dialog whose only
     * button dismisses it.
     */
    @Override
    public void onCaptchaError(@NonNull String errorMsg) {
        Utils.logDebug(this, "检查手机号和mis是否匹配 错误次数过多，得到一个警告" + errorMsg);
        SpannableString errorMessage = new SpannableString(errorMsg);
        errorMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)),
                0, errorMsg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(getString(R.string.sso_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows the degraded notice and opens the degraded flow in JTLoginActivity; this activity is
     * not finished.
     */
    @Override
    public void needDegraded() {
        Toast.makeText(this, R.string.degraded_info, Toast.LENGTH_SHORT).show();
        JTLoginActivity.startDegraded(this);
    }

    @Override
    public void onVerifyStarted() {

    }

    @Override
    public void onCaptchaVerified(@NonNull String authToken) {

    }

    /**
     * ActivityResultAOP's enter and exit calls bracket the whole handler, including early exits
     * from the branches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_COUNTRY_CODE) {
            if (resultCode == Activity.RESULT_OK) { //获取国际区号和国家电话
                if (data != null) {
                    String country_code = data.getStringExtra("country_code"); //返回国际区号
                    phoneEdit.setCountryCode(country_code);
                }
            }
        } else if (requestCode == 102) {
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    String token = data.getStringExtra("token");
                    if (!TextUtils.isEmpty(token)) {
                        presenter.loginThirdParty(token, Utils.buildDefaultRiskContext(this));
                    }
                }
            }
        }
        ActivityResultAOP.onActivityResultExit();
    }

    /**
     * The login result is handled before the views are built because processLoginSuccess touches
     * no views; the remaining order is extras, views, listeners, account text and then the mode
     * layout.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_account_and_phone);


        presenter = new VerifyAccountAndPhonePresenter(this);
        dialogManager = new DialogManager(this);
        handleIntentLoginResult(getIntent());
        readIntentExtras(getIntent());
        initView();
        initListeners();
        accountEdit.setText(initialAccount);
        configureViewForMode();
    }

    /**
     * Dismisses any open dialogs and asks the presenter to clear its disposables.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialogManager.dismissDialogs();
        presenter.clearDisposables();
    }


    /**
     * Only the login result is read; setIntent is not called, so getIntent() and the mode fields
     * keep the values from the first launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentLoginResult(intent);
    }

    /**
     * Automatic page-disappear reporting is turned off; only modes 0 and 1 record a disappear
     * event, each under its own page id.
     */
    @Override
    protected void onPause() {
        Statistics.disableAutoPD(AppUtil.generatePageInfoKey(this));
        super.onPause();
        if (pageType == 0) {
            AnalyseUtils.recordPageDisappear(this, "c_oa_e82mgbkk", AnalyseUtils.newParamMap());
        } else if (1 == pageType) {  //忘记密码
            AnalyseUtils.recordPageDisappear(this, "c_oa_2bhop9hs", AnalyseUtils.newParamMap());
        }

    }

    /**
     * Like onPause, only modes 0 and 1 record a page view; the agent's account-selection request
     * runs on every resume.
     */
    @Override
    protected void onResume() {
        Statistics.disableAutoPV(AppUtil.generatePageInfoKey(this));
        super.onResume();
        if (pageType == 0) {
            AnalyseUtils.recordPageView(this, "c_oa_e82mgbkk", AnalyseUtils.newParamMap());
        } else if (1 == pageType) {  //忘记密码
            AnalyseUtils.recordPageView(this, "c_oa_2bhop9hs", AnalyseUtils.newParamMap());
        }
        SsoLoginAgent.getInstance().requestSelectAccountLogin();

    }

    /**
     * Shows a blocking progress dialog while the presenter's request runs; hideProgress closes it.
     */
    @Override
    public void showProgress() {
        dialogManager.showProgress("请稍候");
    }

    @Override
    public void hideProgress() {
        dialogManager.dismissProgressDialog();
    }

    /**
     * Adds an image-captcha fragment built from the current account; confirming it repeats the
     * check through checkPhoneAndMis, and cancelling does nothing.
     */
    @Override
    public void showVerifyLoading() {
        Utils.logDebug(this, "检查手机号和mis是否匹配 需要图形验证码");
        ImgAuthCodeFragment imgAuthCodeFragment = ImgAuthCodeFragment.newInstance(accountEdit.getText());
        imgAuthCodeFragment.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                // The captcha check takes the phone as country code, a hyphen and the number.
                // Unlike checkCurrentChannel, the phone comes before the account.
                presenter.checkPhoneAndMis(phoneEdit.getCountryCode() + "-" + phoneEdit.getText(), accountEdit.getText(), Utils.buildDefaultRiskContext(VerifyAccountAndPhoneActivity.this), null);
            }

            @Override
            public void onCancel() {

            }
        });
        // The fragment is added without a container, and commitAllowingStateLoss lets the
        // transaction go through even after the activity state is saved.
        getFragmentManager().beginTransaction().add(imgAuthCodeFragment, "ImgAuthCodeFragment").commitAllowingStateLoss();
    }

    /**
     * Opens SmsCaptchaCodeActivity with the phone, country code, account and current mode as
     * FROM_KEY; this activity stays in the back stack.
     */
    @Override
    public void hideVerifyLoading() {
        Utils.logDebug(this, "检查手机号和mis是否匹配成功");
        Intent intent = new Intent(this, SmsCaptchaCodeActivity.class);
        intent.putExtra(SmsCaptchaCodeActivity.PHONE_NUMBER_KEY, phoneEdit.getText());
        intent.putExtra(SmsCaptchaCodeActivity.COUNTRY_CODE_KEY, phoneEdit.getCountryCode());
        intent.putExtra(SmsCaptchaCodeActivity.ACCOUNT_KEY, accountEdit.getText());
        intent.putExtra(SmsCaptchaCodeActivity.FROM_KEY, pageType);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Receives the login JSON from processLoginSuccess when AcHelper.isDxClientIdMatched() is
     * true; this class does nothing further with it, so on that path the activity does not finish.
     */
    public void handleLoginResult(String result) {
    }
}
