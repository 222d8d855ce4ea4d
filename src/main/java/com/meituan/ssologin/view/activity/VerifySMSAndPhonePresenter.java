/*
 * A single screen collects or confirms a phone number with its country code and an account, then
 * starts verification for one of several flows. The int extra under INTENT_KEY_TO picks the flow:
 * 0 is phone login, 1 forgotten password, 2 SMS verification, 3 modify password and 4 device
 * trust. onCreate reads the extras, binds the views and wires the listeners, then
 * configureByTargetType adjusts the title, visibility, constraint order, agreement text and extra
 * entrance buttons for that flow. The get-code button hands the input to
 * VerifyAccountAndPhonePresenter, and the IVerifyAccountAndPhoneView callbacks move the user on to
 * a web link, an image code, the SMS code screen or account selection. A login finished elsewhere
 * comes back through startWithLoginResult as a CLEAR_TOP|SINGLE_TOP intent, and handleBackIntent
 * hands its JSON to processLoginSuccess, which stores the ticket cookie and either finishes with
 * RESULT_OK or calls onLoginResultHook.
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
import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.ssologin.HostFactory;
import com.meituan.ssologin.R;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.config.GlobalLoginPattern;
import com.meituan.ssologin.entity.LoginResult;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.presenter.VerifyAccountAndPhonePresenter;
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
 * Although it is named as a presenter, this class is the Activity; it implements the view
 * interface that VerifyAccountAndPhonePresenter calls back into.
 */
public class VerifySMSAndPhonePresenter extends BaseActivity implements IVerifyAccountAndPhoneView {

    /**
     * Int extra stored in `from`; when it is absent, readIntentExtras falls back to DEFAULT_FROM
     * (2), which is also the value startForAccount gets because it never sets it.
     */
    public static final String INTENT_KEY_FROM = "intent_key_from";
    public static final String INTENT_KEY_ACCOUNT = "intent_key_account";
    public static final String INTENT_KEY_PHONE = "intent_key_phone";
    public static final String INTENT_KEY_INTER_CODE = "intent_key_inter_code";
    /**
     * Request code for CountryCodeActivity; onActivityResult matches it and reads the
     * "country_code" extra from the result.
     */
    public static final int COUNTRY_CODE_REQUEST = 10;
    public static final int DEFAULT_FROM = 2;

    //登录完成之后接收的参数
    public static final String INTENT_KEY_BACK_FROM = "intent_key_back_from";
    /**
     * The only INTENT_KEY_BACK_FROM value that handleBackIntent acts on; any other value is
     * ignored.
     */
    public static final String OTHER_LOGIN_SUCCESS = "other_login_success";

    /**
     * Selects the flow stored in targetType; a missing extra means 0, which is also what an intent
     * from startWithLoginResult yields on a fresh instance.
     */
    public static final String INTENT_KEY_TO = "intent_key_to";
    /**
     * When non-empty, this replaces whatever title configureByTargetType chose for the flow.
     */
    public static final String INTENT_KEY_FROM_TITLE = "intent_key_from_title";

    /**
     * One of 0 to 4 as set by the static start methods; it is also forwarded to
     * SmsCaptchaCodeActivity as FROM_KEY.
     */
    private int targetType;
    private String account;
    /**
     * When phone and interCode are both non-empty, setupListeners locks the phone field and skips
     * the country-code picker.
     */
    private String phone;
    private String interCode;
    private String fromTitle;
    private int from;

    private ConstraintLayout rootLayout;
    private TextView titleText;
    private LoginEditText accountEdit;
    private LoginEditText phoneEdit;
    private Button getCodeBtn;
    private TextView backBtn;
    private TextView unableAuthBtn;
    private TextView feedbackBtn;
    private TextView authAccountText;
    private TextView agreementTv;
    private View agreementContainer;
    private  View agreementWrap;
    private ImageView agreementRadio;

    private DialogManager dialogManager;

    /**
     * Records whether the keyboard offset is currently applied, so the global layout listener
     * animates only when the keyboard appears or disappears and not on every layout pass.
     */
    private boolean keyboardShown = false;

    private VerifyAccountAndPhonePresenter presenter;

    /**
     * Set by processLoginSuccess and used as the LoginResult account, with null replaced by an
     * empty string.
     */
    private String loginAccount;
    private TextView accountPassLoginBtn;
    /**
     * True only after flow 0 builds a non-empty agreement text; the get-code click then requires
     * agreementRadio to be selected.
     */
    private boolean agreementRequired;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // readIntentExtras must run before initView, because initView copies `phone` into the
        // phone field, and initView must run before setupListeners and configureByTargetType,
        // which use the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_sms_and_phone);
        presenter = new VerifyAccountAndPhonePresenter(this);
        dialogManager = new DialogManager(this);
        // Covers the case where startWithLoginResult created a new instance instead of reusing
        // one; a successful result can finish the activity before the rest of onCreate has any
        // visible effect.
        handleBackIntent(getIntent());
        readIntentExtras(getIntent());
        initView();
        setupListeners();
        // The account is filled only after setupListeners has attached the text watchers to the
        // fields.
        accountEdit.setText(account);
        configureByTargetType();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialogs here keeps them from outliving the destroyed window.
        dialogManager.dismissDialogs();
        presenter.clearDisposables();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleBackIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Runs once from onCreate after the views and listeners exist. A targetType outside 0 to 4
     * changes nothing except the fromTitle override at the end.
     */
    private void configureByTargetType() {
        switch (targetType) {
            // In SMS verification the account is fixed, so it is shown as a label and the editable
            // account field is hidden.
            case 2: // SMS verification
                titleText.setText(R.string.phone_sms_verify);
                accountEdit.setVisibility(View.GONE);
                authAccountText.setText("认证帐号:" + account);
                authAccountText.setVisibility(View.VISIBLE);
                unableAuthBtn.setVisibility(View.VISIBLE);
                feedbackBtn.setVisibility(View.GONE);
                break;
            case 1: // forgotten password
                titleText.setText(R.string.forget_password);
                // If the phone number is not prefilled the keyboard opens on the phone field;
                // otherwise focus moves to the title so no input field grabs it.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(interCode)) {
                    phoneEdit.showKeyboardOnLayout();
                } else {
                    titleText.requestFocus();
                }
                // Once the country code and phone are filled, focusing the account field asks the
                // presenter for that phone's login channel; checkAccountChannel can later fill the
                // account from the result.
                accountEdit.addFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && !TextUtils.isEmpty(phoneEdit.getCountryCode()) && !TextUtils.isEmpty(phoneEdit.getText())) {
                            presenter.fetchLoginChannel(phoneEdit.getCountryCode(), phoneEdit.getText(), Utils.buildDefaultRiskContext(VerifySMSAndPhonePresenter.this));
                        }
                    }
                });

                // In these connect calls, 3 and 4 are ConstraintSet.TOP and BOTTOM. The chain
                // becomes auth account text, then phone field, then account field, then the
                // get-code container, so the phone field comes first.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(rootLayout);
                constraintSet.connect(R.id.mPhoneEdit, 3, R.id.mAuthAccountText, 4);
                constraintSet.connect(R.id.mAccountEdit, 3, R.id.mPhoneEdit, 4);
                constraintSet.connect(R.id.get_code_container, 3, R.id.mAccountEdit, 4);
                constraintSet.applyTo(rootLayout);
                break;
            case 3: // modify password
                titleText.setText(R.string.sso_modify_password);
                // The keyboard opens on the first field still needing input: the account field if
                // it is empty, otherwise the phone field.
                if (TextUtils.isEmpty(accountEdit.getText())) {
                    accountEdit.showKeyboardOnLayout();
                } else {
                    phoneEdit.showKeyboardOnLayout();
                }
                break;
            case 4: // device trust verification
                titleText.setText(R.string.phone_device_trust_verify);
                accountEdit.setVisibility(View.GONE);
                authAccountText.setText("认证帐号:" + account);
                authAccountText.setVisibility(View.VISIBLE);
                unableAuthBtn.setVisibility(View.VISIBLE);
                feedbackBtn.setVisibility(View.GONE);
                break;
            case 0:
                // Login pattern 1 hides the password-login link; pattern 2 takes its title and
                // logo from the SsoLoginAgent builder and shows the link.
                if (GlobalLoginPattern.getLoginPattern() == 1) {
                    titleText.setText(R.string.sms_auth_code_login);
                    accountPassLoginBtn.setVisibility(View.INVISIBLE);
                } else if (GlobalLoginPattern.getLoginPattern() == 2) {

                    if (SsoLoginAgent.getInstance().getBuilder() != null) {
                        if (!SsoLoginAgent.getInstance().getBuilder().isShowLogo()) {
                            titleText.setCompoundDrawables(null, null, null, null);
                        } else {
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_logo);
                            // setCompoundDrawables draws with the drawable's existing bounds, so
                            // the bounds are set to the drawable's minimum size first.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            titleText.setCompoundDrawables(drawable, null, null, null);
                        }
                        titleText.setText(SsoLoginAgent.getInstance().getBuilder().getLoginTitle());
                        titleText.setTextColor(Color.parseColor("#222222"));
                        Typeface typeface = Typeface.DEFAULT_BOLD;

                        titleText.setTypeface(typeface);
                    }
                    accountPassLoginBtn.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(interCode)) {
                    phoneEdit.showKeyboardOnLayout();
                } else {
                    titleText.requestFocus();
                }

                // When select-account login is enabled the account field is hidden, and the phone
                // watcher then enables get-code on the phone number alone.
                if (SsoLoginAgent.getInstance().isSelectAccountLoginEnabled()) {
                    accountEdit.setVisibility(View.GONE);
                }

                accountEdit.addFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && !TextUtils.isEmpty(phoneEdit.getCountryCode()) && !TextUtils.isEmpty(phoneEdit.getText())) {
                            presenter.fetchLoginChannel(phoneEdit.getCountryCode(), phoneEdit.getText(), Utils.buildDefaultRiskContext(VerifySMSAndPhonePresenter.this));
                        }
                    }
                });

                ConstraintSet noPasswordLoginConstraintSet = new ConstraintSet();
                noPasswordLoginConstraintSet.clone(rootLayout);
                // Same reordering as the forgotten-password flow: phone field, then account field,
                // then the get-code container.
                noPasswordLoginConstraintSet.connect(R.id.mPhoneEdit, 3, R.id.mAuthAccountText, 4);
                noPasswordLoginConstraintSet.connect(R.id.mAccountEdit, 3, R.id.mPhoneEdit, 4);
                noPasswordLoginConstraintSet.connect(R.id.get_code_container, 3, R.id.mAccountEdit, 4);
                noPasswordLoginConstraintSet.applyTo(rootLayout);

                // With no builder there are no agreements or entrance buttons, so the rest of this
                // case is skipped.
                if (SsoLoginAgent.getInstance().getBuilder() == null) break;
                // For two entries A and B, both with a name and a URL, the text becomes "我已阅读并同意
                // A、B", where "A、" opens A's URL and "B" opens B's URL.
                Map<String, String> agreementMap = SsoLoginAgent.getInstance().getBuilder().getAgreements();
                if (agreementMap != null && agreementMap.size() > 0) {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                    int i = 0;
                    for (final Map.Entry<String, String> agreementEntry : agreementMap.entrySet()) {
                        i++;
                        String agreementName = agreementEntry.getKey();
                        final String agreementUrl = agreementEntry.getValue();
                        if (!TextUtils.isEmpty(agreementName) && !TextUtils.isEmpty(agreementUrl)) {
                            if (i == 1) stringBuilder.append("我已阅读并同意 ");
                            // start is taken before the name is appended, so the span covers the
                            // name plus its separator when one follows.
                            int start = stringBuilder.length();
                            stringBuilder.append(agreementName);
                            if (i != agreementMap.size()) stringBuilder.append("、");
                            stringBuilder.setSpan(new AgreementClickSpan(VerifySMSAndPhonePresenter.this, Color.parseColor("#0A70F5"), false) {
                                @Override
                                public void onClick(View widget) {
                                    // Each span holds its own final agreementUrl, so each name
                                    // opens its own page in CommonWebViewActivity.
                                    CommonWebViewActivity.start(VerifySMSAndPhonePresenter.this, agreementUrl);
                                }
                            }, start, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                    // Consent becomes mandatory only when at least one agreement produced text.
                    if (stringBuilder.length() > 0) {
                        agreementRequired = true;
                        // The cast depends on the get-code button's parent being a RelativeLayout;
                        // the 15dp top margin makes room for the agreement row.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getCodeBtn.getLayoutParams();
                        layoutParams.topMargin = (int) Utils.dpToPxFromContext(VerifySMSAndPhonePresenter.this, 15);
                        getCodeBtn.setLayoutParams(layoutParams);
                        // Without LinkMovementMethod, taps on the clickable spans would not reach
                        // AgreementClickSpan.onClick.
                        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
                        agreementTv.setText(stringBuilder);
                        agreementTv.setHighlightColor(Color.parseColor("#ffffff"));
                        agreementContainer.setVisibility(View.VISIBLE);
                    }
                }
                // Extra buttons supplied by the builder are drawn by EntranceView together with
                // the entrance title, pinned to the bottom of entrance_relative_layout1.
                String entrances = SsoLoginAgent.getInstance().getBuilder().getEntranceTitle();
                Map<String, View.OnClickListener> entranceMap = SsoLoginAgent.getInstance().getBuilder().getButtons();
                if (entranceMap != null && entranceMap.size() > 0) {
                    RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.entrance_relative_layout1);
                    EntranceView entranceLayout = new EntranceView(VerifySMSAndPhonePresenter.this, entranceMap, entrances);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                            , RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    relativeLayout.addView(entranceLayout, layoutParams);
                }
        }
        // Applies in every flow and replaces any title set above.
        if (!TextUtils.isEmpty(fromTitle)) {
            titleText.setText(fromTitle);
        }
    }

    private void readIntentExtras(Intent intent) {
        // Defaults when extras are missing: targetType 0, from DEFAULT_FROM, and null for each
        // string.
        targetType = intent.getIntExtra(INTENT_KEY_TO, 0);
        from = intent.getIntExtra(INTENT_KEY_FROM, DEFAULT_FROM);
        account = intent.getStringExtra(INTENT_KEY_ACCOUNT);
        fromTitle = intent.getStringExtra(INTENT_KEY_FROM_TITLE);
        phone = intent.getStringExtra(INTENT_KEY_PHONE);
        interCode = intent.getStringExtra(INTENT_KEY_INTER_CODE);
    }

    private void translateRootLayout(int translationY) {
        // A zero offset means the button is already above the keyboard, so there is nothing to
        // animate; the caller still sets keyboardShown, so the later reset to 0 is harmless.
        if (translationY == 0) return;
        rootLayout.animate().translationY(translationY)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Animates back to translation 0 over the same 200 ms with a decelerating curve; it is called
     * when the keyboard is judged hidden.
     */
    private void resetRootLayoutPosition() {
        rootLayout.animate().translationY(0)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Starts the device-trust flow (4) with the account, phone and country code prefilled; when
     * phone and interCode are both non-empty the phone cannot be edited.
     */
    public static void startWithPhone(Activity activity, String account, int from, String phone, String interCode, String fromTitle) {
        Intent intent = new Intent(activity, VerifySMSAndPhonePresenter.class);
        intent.putExtra(INTENT_KEY_ACCOUNT, account);
        intent.putExtra(INTENT_KEY_PHONE, phone);
        intent.putExtra(INTENT_KEY_INTER_CODE, interCode);
        intent.putExtra(INTENT_KEY_FROM, from);
        intent.putExtra(INTENT_KEY_FROM_TITLE, fromTitle);
        intent.putExtra(INTENT_KEY_TO, 4);
        activity.startActivity(intent);
    }

    /**
     * Modify-password flow (3); no phone is passed, so the user types it and can pick a country
     * code.
     */
    public static void startModifyPassword(Activity activity, String account, int from) {
        Intent intent = new Intent(activity, VerifySMSAndPhonePresenter.class);
        intent.putExtra(INTENT_KEY_ACCOUNT, account);
        intent.putExtra(INTENT_KEY_FROM, from);
        intent.putExtra(INTENT_KEY_TO, 3);
        activity.startActivity(intent);
    }

    /**
     * Forgotten-password flow (1); the account field's focus listener can look up the account from
     * the phone number.
     */
    public static void startForgetPassword(Activity activity, String account, int from) {
        Intent intent = new Intent(activity, VerifySMSAndPhonePresenter.class);
        intent.putExtra(INTENT_KEY_ACCOUNT, account);
        intent.putExtra(INTENT_KEY_FROM, from);
        intent.putExtra(INTENT_KEY_TO, 1);
        activity.startActivity(intent);
    }

    /**
     * Phone-login flow (0) with only the account; from falls back to DEFAULT_FROM.
     */
    public static void startForAccount(Activity activity, String account) {
        Intent intent = new Intent(activity, VerifySMSAndPhonePresenter.class);
        intent.putExtra(INTENT_KEY_ACCOUNT, account);
        intent.putExtra(INTENT_KEY_TO, 0);
        activity.startActivity(intent);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP closes any activities above an existing instance and delivers this
     * intent to onNewIntent instead of creating a copy. The "login_result" JSON string is parsed
     * by handleBackIntent.
     */
    public static void startWithLoginResult(Activity activity, String loginResult) {
        Intent intent = new Intent(activity, VerifySMSAndPhonePresenter.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_KEY_BACK_FROM, OTHER_LOGIN_SUCCESS);
        intent.putExtra("login_result", loginResult);
        activity.startActivity(intent);
    }
    /**
     * Same intent as startWithLoginResult; a requestCode greater than 0 starts it for a result,
     * and 0 or a negative value starts it plainly.
     */
    public static void startWithLoginResultForResult(Activity activity, String loginResult,int requestCode) {
        Intent intent = new Intent(activity, VerifySMSAndPhonePresenter.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_KEY_BACK_FROM, OTHER_LOGIN_SUCCESS);
        intent.putExtra("login_result", loginResult);
        if (requestCode>0) {
            activity.startActivityForResult(intent,requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * SMS-verification flow (2); it differs from startWithPhone only in the flow value 2.
     */
    public static void startSmsVerify(Activity activity, String account, int from, String phone, String interCode, String fromTitle) {
        Intent intent = new Intent(activity, VerifySMSAndPhonePresenter.class);
        intent.putExtra(INTENT_KEY_ACCOUNT, account);
        intent.putExtra(INTENT_KEY_PHONE, phone);
        intent.putExtra(INTENT_KEY_INTER_CODE, interCode);
        intent.putExtra(INTENT_KEY_FROM, from);
        intent.putExtra(INTENT_KEY_FROM_TITLE, fromTitle);
        intent.putExtra(INTENT_KEY_TO, 2);
        activity.startActivity(intent);
    }

    private void initView() {
        rootLayout = findViewById(R.id.mRootLayout);
        titleText = findViewById(R.id.mTitleText);
        accountEdit = findViewById(R.id.mAccountEdit);
        phoneEdit = findViewById(R.id.mPhoneEdit);
        // The phone extra is shown here; setupListeners later decides whether the field stays
        // editable.
        phoneEdit.setText(phone);
        getCodeBtn = findViewById(R.id.mGetCodeBtn);
        backBtn = findViewById(R.id.mBackBtn);
        unableAuthBtn = findViewById(R.id.mUnableAuthBtn);
        feedbackBtn = findViewById(R.id.mFeedbackBtn);
        // With no builder, the feedback and back buttons keep the visibility set in the layout.
        if (SsoLoginAgent.getInstance().getBuilder() != null) {
            if (!SsoLoginAgent.getInstance().getBuilder().hasValidContacts()) {
                feedbackBtn.setVisibility(View.GONE);
            }
            // The back button is shown in login pattern 1 always, and in pattern 2 only when the
            // builder asks for it; any other pattern hides it.
            if ((GlobalLoginPattern.getLoginPattern() == 2 && SsoLoginAgent.getInstance().getBuilder().isShowBackButton()) || GlobalLoginPattern.getLoginPattern() == 1) {
                backBtn.setVisibility(View.VISIBLE);
            } else {
                backBtn.setVisibility(View.GONE);
            }
        }
        authAccountText = findViewById(R.id.mAuthAccountText);
        agreementTv = findViewById(R.id.agreement_tv);
        agreementContainer = findViewById(R.id.agreenment_container);
        agreementWrap = findViewById(R.id.agreement_wrap);
        agreementRadio = findViewById(R.id.agreement_rb);
        // Tapping the wrapper toggles the radio image's selected state, which is the state the
        // get-code click checks.
        agreementWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementRadio.setSelected(!agreementRadio.isSelected());
            }
        });
        accountPassLoginBtn = findViewById(R.id.mAccountAndPassLoginBtn1);
        accountPassLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountNo = accountEdit.getText().toString();
                // Switches to password login with the typed account, passing 1, the account, an
                // empty string and 100 to JTLoginActivity.startLoginWithPassword.
                JTLoginActivity.startLoginWithPassword(VerifySMSAndPhonePresenter.this, 1, accountNo, "", 100);
            }
        });
    }

    private void setupListeners() {
        // A prefilled phone and country code lock the field and enable get-code at once, even if
        // the account field is still empty.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(interCode)) {
            phoneEdit.setInputEnabled(false);
            phoneEdit.setText(phone);
            phoneEdit.setCountryCode(interCode);
            getCodeBtn.setEnabled(true);
        } else {
            // The country-code picker is wired only for editable phone input; its result comes
            // back in onActivityResult under COUNTRY_CODE_REQUEST.
            phoneEdit.setOnCountryCodeClickListener(new LoginEditText.OnCountryCodeClickListener() {
                @Override
                public void onCountryCodeClick() {
                    Intent intent = new Intent(VerifySMSAndPhonePresenter.this, CountryCodeActivity.class);
                    startActivityForResult(intent, COUNTRY_CODE_REQUEST);
                }
            });
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        accountEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Get-code needs both the phone and the account; clearing either one disables it.
                if (!TextUtils.isEmpty(phoneEdit.getText()) && !TextUtils.isEmpty(accountEdit.getText())) {
                    getCodeBtn.setEnabled(true);
                } else {
                    getCodeBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        phoneEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In select-account mode the account field is hidden, so the phone number alone
                // enables get-code.
                if (SsoLoginAgent.getInstance().isSelectAccountLoginEnabled()) {
                    if (!TextUtils.isEmpty(phoneEdit.getText())) {
                        getCodeBtn.setEnabled(true);
                    } else {
                        getCodeBtn.setEnabled(false);

                    }

                } else {
                    if (!TextUtils.isEmpty(phoneEdit.getText()) && !TextUtils.isEmpty(accountEdit.getText())) {
                        getCodeBtn.setEnabled(true);
                    } else {
                        getCodeBtn.setEnabled(false);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If agreements are shown and unchecked, the click stops here with a toast and no
                // request is sent.
                if (agreementRequired && !agreementRadio.isSelected()) {
                    Toast.makeText(VerifySMSAndPhonePresenter.this, "请勾选同意后再进行登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sends the account, country code, phone and risk context to checkCurrentChannel;
                // the presenter's outcome arrives through this class's view callbacks.
                presenter.checkCurrentChannel(accountEdit.getText(), phoneEdit.getCountryCode(), phoneEdit.getText(), Utils.buildDefaultRiskContext(VerifySMSAndPhonePresenter.this));
            }
        });

        unableAuthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the unable-to-verify and feedback buttons open the same options dialog
                // through dialogManager.
                Utils.showOptionsDialog(VerifySMSAndPhonePresenter.this, dialogManager);
            }
        });

        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showOptionsDialog(VerifySMSAndPhonePresenter.this, dialogManager);
            }
        });

        // Shift the layout up while the soft keyboard covers the get-code button
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: root height 1920 gives a threshold of 640. A visible frame bottom of
                // 1100 gives a diff of 820, which counts as the keyboard showing. With getBottom
                // 1150 and 16dp equal to 48px, buttonBottom is 1198, and the offset is -(1198 -
                // 1100 + 48) = -146.
                Rect rect = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(rect);
                int rootHeight = rootLayout.getRootView().getHeight();
                int heightThreshold = rootHeight / 3;
                int buttonBottom = (int) (getCodeBtn.getBottom() + Utils.intToDpPx(16, getResources().getDisplayMetrics()));
                int heightDiff = rootHeight - rect.bottom;
                // Treating only a loss of more than a third of the root height as the keyboard
                // keeps smaller height changes from moving the layout.
                if (heightDiff > heightThreshold) {
                    // Global layout fires repeatedly while the keyboard is up, so the offset is
                    // computed and applied only on the first pass.
                    if (!keyboardShown) {
                        int offset = 0;
                        if (rect.bottom < buttonBottom) {
                            offset = -(int) (buttonBottom - rect.bottom + Utils.intToDpPx(16, getResources().getDisplayMetrics()));
                        }
                        keyboardShown = true;
                        translateRootLayout(offset);
                    }
                } else {
                    if (keyboardShown) {
                        keyboardShown = false;
                        resetRootLayoutPosition();
                    }
                }
            }
        });
    }

    /**
     * Does nothing for a null intent, a missing back marker, any marker other than
     * OTHER_LOGIN_SUCCESS, or an empty "login_result".
     */
    private void handleBackIntent(Intent intent) {
        if (intent == null) return;
        String fromWhere = intent.getStringExtra(INTENT_KEY_BACK_FROM);
        if (TextUtils.isEmpty(fromWhere)) return;
        if (OTHER_LOGIN_SUCCESS.equals(fromWhere)) {
            String loginResultString = intent.getStringExtra("login_result");
            Utils.logDebug(VerifySMSAndPhonePresenter.this, "走了new intent中的 登录成功");
            if (TextUtils.isEmpty(loginResultString)) return;
            try {
                // Missing JSON fields become an empty string from optString and 0 from optInt or
                // optLong; malformed JSON is only logged and the intent is dropped.
                JSONObject jsonObject = new JSONObject(loginResultString);
                String ssoId = jsonObject.optString("ssoid");
                String tgc = jsonObject.optString("tgc");
                int tgcExpireTime = jsonObject.optInt("tgcCookieExpireTime");
                String tgcCookieName = jsonObject.optString("tgcCookieName");
                String loginAccount = jsonObject.optString("account");
                String firstLoginType = jsonObject.optString("firstLoginType");
                long ssoIdExpireTime = jsonObject.optLong("ssoIdExpireTime");
                processLoginSuccess(ssoId, tgc, tgcExpireTime, tgcCookieName, loginAccount, firstLoginType, ssoIdExpireTime, loginResultString);
            }  catch (JSONException e) {
                Utils.logException(e);
            }
        }
    }

    /**
     * Stores the ticket in TgcManager, saves the cookie name under "key_tgc_cookie", and sets the
     * SSO cookie before building the result. The result is a Gson LoginResult carrying the host
     * app id, the account (empty when null) and firstLoginType (null when empty).
     */
    private void processLoginSuccess(String ssoid, String tgc, int tgcExpireTime, String tgcName, String loginAccount, String firstLoginType, long ssoIdExpireTime, String loginResultString) {
        Utils.logDebug(VerifySMSAndPhonePresenter.this, "VerifyAccountAndPhoneActivity   processLoginSuccess 走了processLoginSuccess");
        this.loginAccount = loginAccount;
        TgcManager.getInstance().setTgc(tgc);
        QuickPreferences.getInstance().putString("key_tgc_cookie", tgcName);
        CookieHelper.getInstance().setSsoCookie(tgcExpireTime, tgcName, tgc);


        try {
            Intent mIntent = new Intent();
            LoginResult loginResult = new LoginResult(ssoid, HostFactory.getHosts().getAppId(), this.loginAccount != null ? this.loginAccount : "", TextUtils.isEmpty(firstLoginType) ? null : firstLoginType, ssoIdExpireTime, loginResultString);
            String loginResultJson = new Gson().toJson(loginResult);
            // When AcHelper.isDxClientIdMatched is true, the result goes only to onLoginResultHook
            // and the activity stays open. Otherwise LoginHelper is notified, the JSON is returned
            // as "login_result" with RESULT_OK, and the activity finishes.
            if (AcHelper.isDxClientIdMatched()) {
                onLoginResultHook(loginResultJson);
            } else {
                LoginHelper.getInstance().notifyLoginSuccess(loginResultJson);
                mIntent.putExtra("login_result", loginResultJson);  //登录成功回调
                setResult(RESULT_OK, mIntent);
                finish();

            }
            // The fade transition is applied in both branches; any exception while building or
            // sending the result is only logged.
            overridePendingTransition(R.anim.open_alpha, R.anim.close_alpha);

        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    @Override
    public void showProgress() {
        // Progress and hide are both delegated to dialogManager, which onDestroy also clears.
        dialogManager.showProgress("请稍候");
    }

    @Override
    public void hideProgress() {
        dialogManager.dismissProgressDialog();
    }

    @Override
    public void showVerifyMessage(@NonNull String message) {
        // Shows the presenter's message as a short toast after logging it.
        Utils.logDebug(this, "checkedPhoneAndMisFailed 检查手机号和mis是否匹配失败" + message);
        Toast.makeText(VerifySMSAndPhonePresenter.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean checkAccountChannel(@NonNull String channel, @Nullable String link, @Nullable String linkText, @Nullable String accountResult) {
        if (1 == targetType) {
            if (!TextUtils.isEmpty(accountResult)) {
                accountEdit.setText(accountResult);
                return true;
            }
        } else {
            if ("sso".equals(channel) || TextUtils.isEmpty(link)) {
                if (!TextUtils.isEmpty(accountResult)) {
                    accountEdit.setText(accountResult);
                }
                return true;
            } else {
                Utils.hideKeyboard(this);
                CommonWebViewActivity.startLinkForResult(this, link);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isChannelAvailable(@NonNull String channel) {
        if (1 == targetType) {
            dialogManager.showConfirmDialog(getString(R.string.sso_forget_password_account_message), new DialogManager.OnCustomDialogListener() {
                @Override
                public void onConfirm() {
                    HostFactory.Hosts hosts = HostFactory.getHosts();
                    String link;
                    // The confirm button opens a web page whose address depends on whether the
                    // configured hosts are a dev, test or ppe instance.
                    if (hosts instanceof HostFactory.DevHosts || hosts instanceof HostFactory.TestHosts || hosts instanceof HostFactory.PpeHosts) {
                        link = "http://account-test.example/pwdFind?redirect_url=http%3A%2F%2Faccount-test.example%2Flogin%3Fredirect_url%3Dhttp%253A%252F%252Fim-test.example";

                    } else {
                        link ="https://im.example/home/pwdFind?redirect_url=https%3A%2F%2Fim.example%2Fhome%2Flogin%3Fredirect_url%3Dhttps%253A%252F%252Fim.example";
                    }
                    CommonWebViewActivity.start(VerifySMSAndPhonePresenter.this, link);

                }

                @Override
                public void onCancel() {
                }
            }, getString(R.string.sso_cancel),
                    getString(R.string.sso_next_step));
            // This runs as soon as the dialog is shown, not after the user confirms it.
            accountEdit.setText(channel);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onVerifySuccess(@NotNull final LoginResponse response) {
        try {
            String loginResultJson = AcHelper.loginDataToJson(response.getData());
            if (GlobalLoginPattern.getLoginPattern() == 1) {
                Utils.logDebug(VerifySMSAndPhonePresenter.this, "三方passport登录成功");
                try {
                    JTLoginActivity.startOtherLoginSuccess(VerifySMSAndPhonePresenter.this, loginResultJson);
                    finish();
                } catch (Exception e) {
                    Utils.logException(e);
                }

            } else if (GlobalLoginPattern.getLoginPattern() == 2) {
                if (response.getData() == null) return;
                processLoginSuccess(response.getData().getSsoid(), response.getData().getTgc(),
                        response.getData().getTgcCookieExpireTime(), response.getData().getTgcCookieName(),
                        response.getData().getAccount(), response.getData().getFirstLoginType(), response.getData().getSsoIdExpireTime(), loginResultJson);
            }

        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    @Override
    public void onCaptchaError(@NonNull String message) {
        Utils.logDebug(this, "检查手机号和mis是否匹配 错误次数过多，得到一个警告" + message);
        SpannableString spannableString = new SpannableString(message);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_333333));
        spannableString.setSpan(foregroundColorSpan, 0, message.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        AlertDialog.Builder dialog = new AlertDialog.Builder(VerifySMSAndPhonePresenter.this);
        dialog.setMessage(spannableString);
        dialog.setPositiveButton(getString(R.string.sso_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void showVerifyLoading() {
        Utils.logDebug(this, "检查手机号和mis是否匹配 需要图形验证码");
        ImgAuthCodeFragment imgCodeFragment = ImgAuthCodeFragment.newInstance(accountEdit.getText());
        imgCodeFragment.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                presenter.checkPhoneAndMis(phoneEdit.getCountryCode() + "-" + phoneEdit.getText(), accountEdit.getText(), Utils.buildDefaultRiskContext(VerifySMSAndPhonePresenter.this), null);
            }

            @Override
            public void onCancel() {
            }
        });
        getFragmentManager().beginTransaction().add(imgCodeFragment, "ImgAuthCodeFragment").commitAllowingStateLoss();
    }

    @Override
    public void hideVerifyLoading() {
        Utils.logDebug(this, "检查手机号和mis是否匹配成功");
        Intent intent = new Intent(VerifySMSAndPhonePresenter.this, SmsCaptchaCodeActivity.class);
        intent.putExtra(SmsCaptchaCodeActivity.PHONE_NUMBER_KEY, phoneEdit.getText());
        intent.putExtra(SmsCaptchaCodeActivity.COUNTRY_CODE_KEY, phoneEdit.getCountryCode());
        intent.putExtra(SmsCaptchaCodeActivity.ACCOUNT_KEY, accountEdit.getText());
        intent.putExtra(SmsCaptchaCodeActivity.FROM_KEY, targetType);
        startActivity(intent);
    }

    /**
     * Called by processLoginSuccess with the result JSON in place of setResult and finish when the
     * client id matches; subclasses can override it.
     */
    public void onLoginResultHook(String loginResultJson) {
        // no-op by default
    }

    @Override
    public void onVerifyStarted() {
        SelectAccountActivity.start(VerifySMSAndPhonePresenter.this, phoneEdit.getText(), phoneEdit.getCountryCode(), "");
    }

    @Override
    public void onCaptchaVerified(@NonNull String token) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COUNTRY_CODE_REQUEST) {
            if (resultCode == RESULT_OK && data != null) {
                String countryCode = data.getStringExtra("country_code");
                phoneEdit.setCountryCode(countryCode);
            }
        } else if (requestCode == 102
                && data != null && resultCode == Activity.RESULT_OK) {
            String m3cToken = data.getStringExtra("token");
            if (!TextUtils.isEmpty(m3cToken)) {
                presenter.loginThirdParty(m3cToken, Utils.buildDefaultRiskContext(this));
            }
        }
        ActivityResultAOP.onActivityResultExit();
    }

    @Override
    public void needDegraded() {
        Toast.makeText(this, R.string.degraded_info, Toast.LENGTH_SHORT).show();
        JTLoginActivity.startDegraded(this);
    }
}
