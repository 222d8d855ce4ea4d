/*
 * Collects a phone number with its country code and, depending on the mode passed in the launch
 * intent, an account. It then asks the presenter for a login channel and routes the user onward:
 * to the SMS code screen, a web verification page, account selection, or back to the caller with a
 * login result. onCreate runs its steps in a fixed order: it handles any returned login result,
 * reads the extras, binds the views and listeners, and then lays out the page for the mode. The
 * presenter reports back through the view-interface callbacks. A successful login stores the TGC
 * and cookie and returns the result as JSON. The static start helpers build the intents, and
 * KEY_TO picks the mode.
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
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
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

public class VerifySMSAndPhoneActivity extends BaseActivity implements IVerifyAccountAndPhoneView {

    public static final String KEY_ACCOUNT = "intent_key_account";
    public static final String KEY_PHONE = "intent_key_phone";
    public static final String KEY_INTER_CODE = "intent_key_inter_code";
    public static final String KEY_FROM = "intent_key_from";
    public static final String KEY_FROM_TITLE = "intent_key_from_title";
    /**
     * Request code for CountryCodeActivity; onActivityResult matches it to read back
     * "country_code".
     */
    public static final int REQUEST_COUNTRY_CODE = 0x000a;
    /**
     * Value stored in from when the launching intent carries no KEY_FROM, as with
     * startWithAccount.
     */
    public static final int DEFAULT_FROM = 2;
    /**
     * An intent whose KEY_BACK_FROM equals VALUE_OTHER_LOGIN_SUCCESS carries a "login_result" JSON
     * string that handleBackResult turns into a finished login.
     */
    public static final String KEY_BACK_FROM = "intent_key_back_from";
    public static final String VALUE_OTHER_LOGIN_SUCCESS = "other_login_success";


    /**
     * Selects the page mode (0 to 4, see setupByMode); readIntentExtras falls back to 0 when it is
     * absent.
     */
    public static final String KEY_TO = "intent_key_to";
    private VerifyAccountAndPhonePresenter presenter;

    private LoginEditText accountEdit;
    private LoginEditText phoneEdit;
    private Button getCodeButton;
    private TextView backButton;
    private TextView unableAuthButton;
    private TextView feedbackButton;
    private TextView accountPassLoginButton;
    private String account;
    private String fromTitle;
    private String phone;
    private String interCode;
    /**
     * Page mode read from KEY_TO; it also travels to the SMS code screen as its FROM_KEY.
     */
    private int mode;
    private int from;
    private ConstraintLayout rootLayout;
    private TextView titleText;
    private TextView authAccountText;
    private DialogManager dialogManager;

    private View agreementContainer;
    private View agreementWrap;
    private TextView agreementText;
    private ImageView agreementCheck;
    /**
     * True only when mode 0 built at least one agreement link; the get-code click is then blocked
     * until agreementCheck is selected.
     */
    private boolean agreementRequired;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_sms_and_phone);
        presenter = new VerifyAccountAndPhonePresenter(this);
        this.dialogManager = new DialogManager(this);
        // Runs before any view exists because it touches no views. If it reaches
        // handleLoginSuccess, finish may be called here, yet the rest of onCreate still builds the
        // page.
        handleBackResult(getIntent());
        readIntentExtras(getIntent());
        // initView must precede bindListeners and setupByMode, which both read the view fields it
        // fills.
        initView();
        bindListeners();
        // Filled before setupByMode so that mode 3 sees the passed account when it chooses which
        // field gets the keyboard.
        accountEdit.setText(account);
        setupByMode();
    }

    /**
     * 根据mode动态加载页面
     * 0:手机号与mis账号匹配
     * 1:忘记密码
     * 2:短信验证
     * 3:修改密码
     * 4:设备信任验证
     */
    private void setupByMode() {
        switch (mode) {
            //忘记密码
            case 1:
                titleText.setText(R.string.forget_password);
                // When both phone and country code came in the intent, bindListeners has locked
                // the phone field, so focus is parked on the title instead of opening the
                // keyboard.
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(interCode)) {
                    titleText.requestFocus();
                } else {
                    phoneEdit.showKeyboardOnLayout();
                }

                // Focusing the account field with a phone and country code entered asks the server
                // for the matching account. In mode 1, checkAccountChannel writes the returned
                // account into the field.
                accountEdit.addFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && !TextUtils.isEmpty(phoneEdit.getCountryCode()) && !TextUtils.isEmpty(phoneEdit.getText())) {
                            //触发手机号和mis账号匹配逻辑
                            presenter.fetchLoginChannel(phoneEdit.getCountryCode(), phoneEdit.getText(), Utils.buildDefaultRiskContext(VerifySMSAndPhoneActivity.this));
                        }
                    }
                });
                // Reorders the form so the phone field sits under the auth-account label, the
                // account field under the phone, and the get-code container under the account,
                // putting the phone entry first.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(rootLayout);
                constraintSet.connect(R.id.mPhoneEdit, ConstraintSet.TOP, R.id.mAuthAccountText, ConstraintSet.BOTTOM);
                constraintSet.connect(R.id.mAccountEdit, ConstraintSet.TOP, R.id.mPhoneEdit, ConstraintSet.BOTTOM);
                constraintSet.connect(R.id.get_code_container, ConstraintSet.TOP, R.id.mAccountEdit, ConstraintSet.BOTTOM);
                constraintSet.applyTo(rootLayout);
                break;
            //修改密码
            case 3:
                titleText.setText(R.string.sso_modify_password);
                // An empty account field gets the keyboard first; otherwise the user continues
                // with the phone number.
                if (TextUtils.isEmpty(accountEdit.getText())) {
                    accountEdit.showKeyboardOnLayout();
                } else {
                    phoneEdit.showKeyboardOnLayout();
                }
                break;
            //短信验证
            case 2:
                titleText.setText(R.string.phone_sms_verify);
                // Modes 2 and 4 verify a known account, so it is shown as a label rather than an
                // editable field, and the unable-to-verify entry replaces feedback.
                accountEdit.setVisibility(View.GONE);
                authAccountText.setText("认证帐号:" + account);
                authAccountText.setVisibility(View.VISIBLE);
                unableAuthButton.setVisibility(View.VISIBLE);
                feedbackButton.setVisibility(View.GONE);
                break;
            //手机号与mis账号匹配校验
            case 0:
                // Pattern 1 uses a fixed SMS title and hides the password-login button with
                // INVISIBLE, which keeps its space in the layout. Pattern 2 takes the title and
                // logo from the builder and shows that button.
                if (GlobalLoginPattern.getLoginPattern() == 1) {
                    titleText.setText(R.string.sms_auth_code_login);
                    accountPassLoginButton.setVisibility(View.INVISIBLE);
                } else if (GlobalLoginPattern.getLoginPattern() == 2) {
                    if (SsoLoginAgent.getInstance().getBuilder() != null) {
                        if (SsoLoginAgent.getInstance().getBuilder().isShowLogo()) {
                                    Drawable drawable = getResources().getDrawable(R.drawable.ic_logo);
                            // setCompoundDrawables uses the drawable's existing bounds, so they
                            // must be set first or the logo would not be drawn.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            titleText.setCompoundDrawables(drawable, null, null, null);
                        } else {
                            titleText.setCompoundDrawables(null, null, null, null);
                        }
                        //从配置读取标题
                        titleText.setText(SsoLoginAgent.getInstance().getBuilder().getLoginTitle());
                        titleText.setTextColor(Color.parseColor("#222222"));
                        titleText.setTypeface(Typeface.DEFAULT_BOLD);
                    }

                    accountPassLoginButton.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(interCode)) {
                    // Same focus rule as mode 1: a prefilled, locked phone means no keyboard.
                    titleText.requestFocus();
                } else {
                    phoneEdit.showKeyboardOnLayout();
                }
                // 根据配置隐藏账号输入框
                if (SsoLoginAgent.getInstance().isSelectAccountLoginEnabled()) {
                    // With select-account login on, the phone alone identifies the user; the phone
                    // text watcher then enables the button without an account.
                    accountEdit.setVisibility(View.GONE);
                }
                // As in mode 1, focusing the account field with a phone and code entered fetches
                // the login channel. In this mode, checkAccountChannel navigates instead of only
                // filling the account.
                accountEdit.addFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && !TextUtils.isEmpty(phoneEdit.getCountryCode()) && !TextUtils.isEmpty(phoneEdit.getText())) {
                            //触发手机号和mis账号匹配逻辑
                            presenter.fetchLoginChannel(phoneEdit.getCountryCode(), phoneEdit.getText(), Utils.buildDefaultRiskContext(VerifySMSAndPhoneActivity.this));
                        }
                    }
                });
                ConstraintSet constraintSet1 = new ConstraintSet();
                constraintSet1.clone(rootLayout);
                constraintSet1.connect(R.id.mPhoneEdit, ConstraintSet.TOP, R.id.mAuthAccountText, ConstraintSet.BOTTOM);
                constraintSet1.connect(R.id.mAccountEdit, ConstraintSet.TOP, R.id.mPhoneEdit, ConstraintSet.BOTTOM);
                constraintSet1.connect(R.id.get_code_container, ConstraintSet.TOP, R.id.mAccountEdit, ConstraintSet.BOTTOM);
                constraintSet1.applyTo(rootLayout);
                //初始化协议模块
                Map<String, String> agreementMap = SsoLoginAgent.getInstance().getBuilder() == null ? null : SsoLoginAgent.getInstance().getBuilder().getAgreements();
                if (agreementMap != null && agreementMap.size() > 0) {
                    SpannableStringBuilder rootBuilder = new SpannableStringBuilder();
                    // index counts every map entry, skipped ones included. It decides where the
                    // prefix goes and whether a separator follows. With two valid entries A and B,
                    // the text becomes the prefix, then "A、", then "B".
                    int index = 0;
                    for (Map.Entry<String, String> entry : agreementMap.entrySet()) {
                        index++;
                        String title = entry.getKey();
                        // Declared final so the anonymous span below can capture it for its click.
                        final String url = entry.getValue();
                        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                            continue;
                        }
                        if (index == 1) {
                            rootBuilder.append("我已阅读并同意 ");
                        }
                        // Start of this entry's clickable range. The range ends after any
                        // separator, so in the example the first span covers "A、".
                        int rootIndex = rootBuilder.length();
                        rootBuilder.append(title);
                        if (index != agreementMap.size()) {
                            rootBuilder.append("、");
                        }
                        //点击事件
                        AgreementClickSpan clickSpan = new AgreementClickSpan(this, Color.parseColor("#0A70F5"),
                                false) {
                            @Override
                            public void onClick(View widget) {
                                CommonWebViewActivity.start(VerifySMSAndPhoneActivity.this, url);
                            }
                        };
                        //设置文本
                        rootBuilder.setSpan(
                                clickSpan,
                                rootIndex,
                                rootBuilder.length(),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    // The checkbox is mandatory only when an entry produced a link.
                    if (rootBuilder.length() > 0) {
                        agreementRequired = true;
                        //显示协议模块，调整获取验证码按钮的边距
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getCodeButton.getLayoutParams();
                        layoutParams.topMargin = (int) Utils.dpToPxFromContext(this, 15);
                        getCodeButton.setLayoutParams(layoutParams);
                        //加载协议
                        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
                        agreementText.setText(rootBuilder);
                        // Sets the color painted behind a link while it is pressed.
                        agreementText.setHighlightColor(Color.parseColor("#ffffff"));
                        //显示协议容器
                        agreementContainer.setVisibility(View.VISIBLE);
                    }
                }

                //初始化快速入口
                String title = SsoLoginAgent.getInstance().getBuilder() == null ? null : SsoLoginAgent.getInstance().getBuilder().getEntranceTitle();
                Map<String, View.OnClickListener> entranceList = SsoLoginAgent.getInstance().getBuilder() == null ? null : SsoLoginAgent.getInstance().getBuilder().getButtons();
                if (entranceList != null && entranceList.size() > 0) {
                    RelativeLayout entranceRL = (RelativeLayout) findViewById(R.id.entrance_relative_layout1);
                    EntranceView entranceView = new EntranceView(this, entranceList, title);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    entranceRL.addView(entranceView, lp);
                }
                break;
            //设备信任状态下的验证
            case 4:
                titleText.setText(R.string.phone_device_trust_verify);
                accountEdit.setVisibility(View.GONE);
                authAccountText.setText("认证帐号:" + account);
                authAccountText.setVisibility(View.VISIBLE);
                unableAuthButton.setVisibility(View.VISIBLE);
                feedbackButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // A title passed in the intent overrides whatever title the mode or the builder set above.
        if (!TextUtils.isEmpty(fromTitle)) {
            titleText.setText(fromTitle);
        }

    }

    /**
     * 解析传入的intent
     *
     * @param intent intent
     */
    private void readIntentExtras(Intent intent) {
        // Every field is read from the launching intent only. onNewIntent does not call this
        // again, so a reused instance keeps its first mode and phone.
        mode = intent.getIntExtra(KEY_TO, 0);
        from = intent.getIntExtra(KEY_FROM, DEFAULT_FROM);
        account = intent.getStringExtra(KEY_ACCOUNT);
        fromTitle = intent.getStringExtra(KEY_FROM_TITLE);
        phone = intent.getStringExtra(KEY_PHONE);
        interCode = intent.getStringExtra(KEY_INTER_CODE);
    }

    /**
     * Remembers whether the last layout pass judged the keyboard open, so the slide animation runs
     * once per open or close instead of on every layout pass.
     */
    private boolean keyboardShown = false;

    /**
     * 注册各控件监听，包括键盘弹起监听
     */
    private void bindListeners() {
        // A phone and code supplied by the caller are locked in and the button starts enabled. The
        // country picker is then never wired, so the code cannot be changed.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(interCode)) {
            phoneEdit.setInputEnabled(false);
            phoneEdit.setText(phone);
            phoneEdit.setCountryCode(interCode);
            getCodeButton.setEnabled(true);
        } else {
            phoneEdit.setOnCountryCodeClickListener(new LoginEditText.OnCountryCodeClickListener() {
                @Override
                public void onCountryCodeClick() {
                    // The chosen code returns through onActivityResult under REQUEST_COUNTRY_CODE.
                    Intent intent = new Intent(VerifySMSAndPhoneActivity.this, CountryCodeActivity.class);
                    startActivityForResult(intent, REQUEST_COUNTRY_CODE);
                }
            });
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //根据不同的状态，联动控制按钮颜色
        accountEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the account requires both fields to be non-empty, whatever the
                // select-account setting.
                if (!TextUtils.isEmpty(phoneEdit.getText()) && !TextUtils.isEmpty(accountEdit.getText())) {
                    getCodeButton.setEnabled(true);
                } else {
                    getCodeButton.setEnabled(false);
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
                // Editing the phone in select-account mode needs only the phone, since the account
                // field is hidden in mode 0 then.
                if (SsoLoginAgent.getInstance().isSelectAccountLoginEnabled()) {
                    if (!TextUtils.isEmpty(phoneEdit.getText())) {
                        getCodeButton.setEnabled(true);
                    } else {
                        getCodeButton.setEnabled(false);
                    }
                } else if (!TextUtils.isEmpty(phoneEdit.getText()) && !TextUtils.isEmpty(accountEdit.getText())) {
                    getCodeButton.setEnabled(true);
                } else {
                    getCodeButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only mode 0 can set agreementRequired, so other modes skip this check.
                if (agreementRequired && !agreementCheck.isSelected()) {
                    Toast.makeText(VerifySMSAndPhoneActivity.this, "请勾选同意后再进行登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                //发送验证码
                presenter.fetchLoginChannel(phoneEdit.getCountryCode(), phoneEdit.getText(), Utils.buildDefaultRiskContext(VerifySMSAndPhoneActivity.this));
            }
        });
        unableAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the unable-to-verify and feedback entries open the same options dialog.
                Utils.showOptionsDialog(VerifySMSAndPhoneActivity.this, dialogManager);
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showOptionsDialog(VerifySMSAndPhoneActivity.this, dialogManager);
            }
        });
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取当前界面可视部分
                Rect r = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = rootLayout.getRootView().getHeight();
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.bottom;
                // The keyboard counts as open when it hides more than a third of the root view.
                // For example, a height of 2000 with a visible bottom of 1200 gives a difference
                // of 800, which exceeds 666.
                int heightLimit = (screenHeight / 3);
                float offSet = Utils.intToDpPx(16, getResources().getDisplayMetrics());
                int y = (int) (getCodeButton.getBottom() + offSet);
                if (heightDifference > heightLimit) {
                    int transY = 0;
                    //获取验证码按钮被键盘顶住
                    if (!keyboardShown) {
                        // The page only slides if the button would be covered. With the numbers
                        // above, transY = -(1332 - 1200 + 32) = -164, so the root moves up 164 px.
                        if (r.bottom < y) {
                            transY = (int) -(y - r.bottom + Utils.intToDpPx(16, getResources().getDisplayMetrics()));
                        }
                        // Set even when transY stays 0, so later layout passes with the keyboard
                        // still open do nothing.
                        keyboardShown = true;
                        animateRootTranslation(transY);
                    }

                } else {
                    // Slides back only if an earlier pass recorded the keyboard as shown.
                    if (keyboardShown) {
                        keyboardShown = false;
                        resetRootTranslation();
                    }
                }
            }
        });
    }

    private void animateRootTranslation(int transY) {
        // A zero offset means the button is already visible, so no animation is started.
        if (transY == 0) {
            return;
        }
        rootLayout.animate().translationY(transY).setDuration(200L).setInterpolator(new DecelerateInterpolator()).start();
    }

    private void resetRootTranslation() {
        rootLayout.animate().translationY(0F).setDuration(200L).setInterpolator(new DecelerateInterpolator()).start();
    }

    /**
     * 初始化所以控件
     */
    private void initView() {
        rootLayout = findViewById(R.id.mRootLayout);
        titleText = findViewById(R.id.mTitleText);
        accountEdit = findViewById(R.id.mAccountEdit);
        phoneEdit = findViewById(R.id.mPhoneEdit);
        getCodeButton = findViewById(R.id.mGetCodeBtn);
        backButton = findViewById(R.id.mBackBtn);
        unableAuthButton = findViewById(R.id.mUnableAuthBtn);
        feedbackButton = findViewById(R.id.mFeedbackBtn);
        // 根据配置隐藏意见反馈
        if (SsoLoginAgent.getInstance().getBuilder() != null) {
            if (!SsoLoginAgent.getInstance().getBuilder().hasValidContacts()) {
                feedbackButton.setVisibility(View.GONE);
            }
            //根据登录模式和配置控制返回按钮显示
            if ((GlobalLoginPattern.getLoginPattern() == 2 && SsoLoginAgent.getInstance().getBuilder().isShowBackButton()) || GlobalLoginPattern.getLoginPattern() == 1) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
        }
        authAccountText = findViewById(R.id.mAuthAccountText);
        agreementText = findViewById(R.id.agreement_tv);
        agreementContainer = findViewById(R.id.agreenment_container);
        agreementWrap = findViewById(R.id.agreement_wrap);
        agreementCheck = findViewById(R.id.agreement_rb);
        agreementWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check image's selected state is the agreement flag that the get-code click
                // reads.
                agreementCheck.setSelected(!agreementCheck.isSelected());
            }
        });
        accountPassLoginButton = findViewById(R.id.mAccountAndPassLoginBtn1);
        accountPassLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputAccount = accountEdit.getText().toString();
                // Hands the currently typed account to the password-login screen together with the
                // fixed arguments shown.
                JTLoginActivity.startLoginWithPassword(VerifySMSAndPhoneActivity.this, 1, inputAccount, "",
                        100);
            }
        });

    }

    /**
     * 处理获取验证码结果，控制页面跳转
     *
     * @param channelId 验证渠道
     * @param token     需打开验证页面时的地址
     * @param showText  提示信息
     * @param mis       接口返回mis
     */
    @Override
    public boolean checkAccountChannel(String channelId, String token, String showText, String mis) {
        //忘记密码模式下的不切换至短信验证码界面
        if (1 == mode) {
            // In forget-password mode the channel result only fills in the account returned by the
            // server, when there is one. The method returns true without leaving the page.
            if (!TextUtils.isEmpty(mis)) {
                accountEdit.setText(mis);
            }
            return true;
        }
        // Channel "sso" or a missing token means SMS verification. Any other channel that has a
        // token opens the token link in a web view for a result, and false is returned.
        if ("sso".equals(channelId) || TextUtils.isEmpty(token)) {
            Utils.logDebug(VerifySMSAndPhoneActivity.this, "跳转短信验证码页面");
            //跳转至短信验证码页面
            Intent intent = new Intent("com.meituan.ssologin.smscheck");
            // Restricting the implicit action to this app's package keeps other apps from
            // receiving the phone number.
            intent.setPackage(getPackageName());
            intent.putExtra(SmsCaptchaCodeActivity.PHONE_NUMBER_KEY, phoneEdit.getText());
            intent.putExtra(SmsCaptchaCodeActivity.COUNTRY_CODE_KEY, phoneEdit.getCountryCode());
            intent.putExtra(SmsCaptchaCodeActivity.FROM_KEY, mode);
            startActivity(intent);
            return true;
        }
        Utils.hideKeyboard(this);
        CommonWebViewActivity.startLinkForResult(VerifySMSAndPhoneActivity.this, token);
        return false;
    }

    @Override
    public boolean isChannelAvailable(String mis) {
        // Only forget-password mode acts on this. It asks for confirmation, shows the returned
        // account, and on confirm opens a password-recovery page whose address depends on whether
        // the hosts are dev, test or ppe. Other modes return false and do nothing.
        if (1 == mode) {
            dialogManager.showConfirmDialog(getString(R.string.sso_forget_password_account_message), new DialogManager.OnCustomDialogListener() {
                @Override
                public void onConfirm() {
                    String url;
                    HostFactory.Hosts hosts = HostFactory.getHosts();
                    if (hosts instanceof HostFactory.DevHosts || hosts instanceof HostFactory.TestHosts || hosts instanceof HostFactory.PpeHosts) {
                        url = "http://account.test.example/nxPwdFind?redirect_url=http%3A%2F%2Faccount.test.example%2FnxLogin%3Fredirect_url%3Dhttp%253A%252F%252Fim.test.example";
                    } else {
                        url = "https://im.example/home/nxPwdFind?redirect_url=https%3A%2F%2Fim.example%2Fhome%2FnxLogin%3Fredirect_url%3Dhttps%253A%252F%252Fim.example";
                    }
                    CommonWebViewActivity.start(VerifySMSAndPhoneActivity.this, url);
                }

                @Override
                public void onCancel() {

                }
            }, getString(R.string.sso_cancel), getString(R.string.sso_next_step));
            // Runs right after the dialog is shown, without waiting for the user's choice.
            accountEdit.setText(mis);
            return true;
        }
        return false;
    }

    @Override
    public void needDegraded() {
        Toast.makeText(this, R.string.degraded_info, Toast.LENGTH_SHORT).show();
        // Leaves this flow for the degraded login screen after telling the user why.
        JTLoginActivity.startDegraded(this);
    }

    /**
     * 处理其他登录流程返回的登录结果
     *
     * @param intent intent
     */
    private void handleBackResult(Intent intent) {
        if (intent != null) {
            String backFrom = intent.getStringExtra(KEY_BACK_FROM);
            // Launch intents without the marker, which is every start helper except the two
            // login-result ones, stop here.
            if (TextUtils.isEmpty(backFrom)) {
                return;
            }
            if (VALUE_OTHER_LOGIN_SUCCESS.equals(backFrom)) {
                String loginResult = intent.getStringExtra("login_result");
                Utils.logDebug(this, "走了new intent中的 登录成功");
                if (TextUtils.isEmpty(loginResult)) {
                    return;
                }
                try {
                    JSONObject res = new JSONObject(loginResult);
                    // opt getters return an empty string or 0 for missing keys, so a partial
                    // result still reaches handleLoginSuccess. For example, {"ssoid":"x"} yields
                    // tgc "" and expire time 0. Only malformed JSON ends in the catch.
                    String ssoId = res.optString("ssoid");
                    String tgc = res.optString("tgc");
                    int tgcCookieExpireTime = res.optInt("tgcCookieExpireTime");
                    String tgcCookieName = res.optString("tgcCookieName");
                    String account = res.optString("account");
                    String firstLoginType = res.optString("firstLoginType");
                    long ssoIdExpireTime = res.optLong("ssoIdExpireTime");
                    handleLoginSuccess(ssoId, tgc, tgcCookieExpireTime, tgcCookieName, account, firstLoginType, ssoIdExpireTime, loginResult);
                } catch (JSONException e) {
                    Utils.logException(e);
                }
            }
        }
    }

    /**
     * 设备信任模式下的页面跳转
     *
     * @param from      跳出当前流程来源
     * @param account   mis账号
     * @param curContry 当前国家选择
     * @param phone     手机号
     */
    public static void startDeviceTrustVerify(Activity from, String account, int fromPage, String phone, String curContry, String title) {
        // Mode 4. With both phone and country code non-empty, the phone field is locked and the
        // button starts enabled.
        Intent intent = new Intent(from, VerifySMSAndPhoneActivity.class);
        intent.putExtra(KEY_ACCOUNT, account);
        intent.putExtra(KEY_PHONE, phone);
        intent.putExtra(KEY_INTER_CODE, curContry);
        intent.putExtra(KEY_FROM, fromPage);
        intent.putExtra(KEY_FROM_TITLE, title);
        intent.putExtra(KEY_TO, 4);
        from.startActivity(intent);
    }

    /**
     * 跳转到修改密码界面
     *
     * @param from    跳出当前流程来源
     * @param account mis账号
     */
    public static void startModifyPassword(Activity from, String account, int fromPage) {
        // Mode 3 carries no phone, so the user types it and may pick a country code.
        Intent intent = new Intent(from, VerifySMSAndPhoneActivity.class);
        intent.putExtra(KEY_ACCOUNT, account);
        intent.putExtra(KEY_FROM, fromPage);
        intent.putExtra(KEY_TO, 3);
        from.startActivity(intent);
    }

    /**
     * 跳转到忘记密码界面
     *
     * @param from 从哪里跳出
     */
    public static void startForgetPassword(Activity from, String account, int fromPage) {
        // Mode 1: channel results only fill the account field instead of navigating.
        Intent intent = new Intent(from, VerifySMSAndPhoneActivity.class);
        intent.putExtra(KEY_ACCOUNT, account);
        intent.putExtra(KEY_FROM, fromPage);
        intent.putExtra(KEY_TO, 1);
        from.startActivity(intent);
    }

    /**
     * 跳转到手机号与账号匹配界面，携带账号
     *
     * @param from 从哪里跳出
     * @param account mis账号
     */
    public static void startWithAccount(Activity from, String account) {
        // Mode 0 without KEY_FROM, so from becomes DEFAULT_FROM.
        Intent intent = new Intent(from, VerifySMSAndPhoneActivity.class);
        intent.putExtra(KEY_ACCOUNT, account);
        intent.putExtra(KEY_TO, 0);
        from.startActivity(intent);
    }

    /**
     * 从其他授权登录流程跳转至手机和账号匹配流程
     *
     * @param from
     * @param loginResult
     */
    public static void startLoginResultReturn(Activity from, String loginResult) {
        Intent intent = new Intent(from, VerifySMSAndPhoneActivity.class);
        // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing instance through
        // onNewIntent after clearing the screens above it. Otherwise a new instance handles it in
        // onCreate, where mode falls back to 0.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KEY_BACK_FROM, VALUE_OTHER_LOGIN_SUCCESS);
        intent.putExtra("login_result", loginResult);
        from.startActivity(intent);
    }

    /**
     * 携带登录结果返回当前界面，requestCode大于0时等待返回结果
     *
     * @param from 从哪里跳出
     * @param loginResult 登录结果
     * @param requestCode 区分不同请求码
     */
    public static void startLoginResultReturnForResult(Activity from, String loginResult, int requestCode) {
        Intent intent = new Intent(from, VerifySMSAndPhoneActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KEY_BACK_FROM, VALUE_OTHER_LOGIN_SUCCESS);
        intent.putExtra("login_result", loginResult);

        // A requestCode of 0 or below starts without waiting for a result; for example, 0 takes
        // the plain startActivity branch.
        if (requestCode > 0) {
            from.startActivityForResult(intent, requestCode);
        } else {
            from.startActivity(intent);
        }
    }

    /**
     * 跳转到短信验证界面
     *
     * @param from      从哪里跳出
     * @param account   账号
     * @param fromPage  初始化参数
     * @param phone     电话
     * @param curContry 国家
     * @param title     头部标题
     */
    public static void startSmsVerify(Activity from, String account, int fromPage, String phone, String curContry, String title) {
        // Mode 2 shows the account as a label and locks a supplied phone.
        Intent intent = new Intent(from, VerifySMSAndPhoneActivity.class);
        intent.putExtra(KEY_ACCOUNT, account);
        intent.putExtra(KEY_PHONE, phone);
        intent.putExtra(KEY_INTER_CODE, curContry);
        intent.putExtra(KEY_FROM, fromPage);
        intent.putExtra(KEY_FROM_TITLE, title);
        intent.putExtra(KEY_TO, 2);
        from.startActivity(intent);
    }

    @Override
    public void onVerifyStarted() {
        // Opens account selection for the entered phone and country code, with an empty third
        // argument.
        SelectAccountActivity.start(this, phoneEdit.getText(), phoneEdit.getCountryCode(), "");
    }

    @Override
    public void onVerifySuccess(@NotNull LoginResponse loginResponse) {
        try {
            // The response is serialized first, so a failure here or later is only logged and the
            // page stays open.
            String loginResult = AcHelper.loginDataToJson(loginResponse.getData());
            // Pattern 1 forwards the result to JTLoginActivity and closes this page. Pattern 2
            // completes the login here only when data is present. Any other pattern does nothing.
            if (GlobalLoginPattern.getLoginPattern() == 1) {
                Utils.logDebug(this, "三方passport登录成功");
                JTLoginActivity.startOtherLoginSuccess(this, loginResult);
                VerifySMSAndPhoneActivity.this.finish();
            } else if (GlobalLoginPattern.getLoginPattern() == 2 && loginResponse.getData() != null) {
                handleLoginSuccess(loginResponse.getData().getSsoid(),
                        loginResponse.getData().getTgc(),
                        loginResponse.getData().getTgcCookieExpireTime(),
                        loginResponse.getData().getTgcCookieName(),
                        loginResponse.getData().getAccount(),
                        loginResponse.getData().getFirstLoginType(),
                        loginResponse.getData().getSsoIdExpireTime(),
                        loginResult);
            }
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    private String loggedInAccount;
    private void handleLoginSuccess(String ssoId, String tgc, int tgcCookieExpireTime, String tgcCookieName, String account,
                                    String firstLoginType, long ssoIdExpireTime, String loginResult) {
        Utils.logDebug(this, "VerifyAccountAndPhoneActivity   processLoginSuccess 走了processLoginSuccess");
        // Kept in a field so the LoginResult below can substitute an empty string for a null
        // account.
        loggedInAccount = account;
        // The TGC is stored three ways before the result is built: in TgcManager, as the cookie
        // name under "key_tgc_cookie", and as the SSO cookie with its expiry.
        TgcManager.getInstance().setTgc(tgc);
        QuickPreferences.getInstance().putString("key_tgc_cookie", tgcCookieName);
        CookieHelper.getInstance().setSsoCookie(tgcCookieExpireTime, tgcCookieName, tgc);
        try {
            Intent returnedIntent = new Intent();
            // An empty firstLoginType is stored as null, so the serialized JSON leaves it out by
            // Gson's default null handling.
            LoginResult resultEntity = new LoginResult(ssoId, HostFactory.hosts.getAppId(), loggedInAccount == null ? "" : loggedInAccount, TextUtils.isEmpty(firstLoginType) ? null : firstLoginType, ssoIdExpireTime, loginResult);
            String json = new Gson().toJson(resultEntity);
            // When the client id matches, the JSON goes to onLoginResultReady and this page
            // neither sets a result nor finishes. Otherwise LoginHelper is notified, the JSON
            // becomes the RESULT_OK extra "login_result", and the page closes.
            if (AcHelper.isDxClientIdMatched()) {
                onLoginResultReady(json);
            } else {
                LoginHelper.getInstance().notifyLoginSuccess(json);
                returnedIntent.putExtra("login_result", json);
                setResult(RESULT_OK, returnedIntent);
                finish();
            }
            // Runs in both branches, so the fade transition also applies when the page stays open.
            overridePendingTransition(R.anim.open_alpha, R.anim.close_alpha);
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Does nothing in this class; it is public and non-final, so a subclass can take over the
     * matched-client branch of handleLoginSuccess.
     */
    public void onLoginResultReady(String json) {

    }

    @Override
    public void showVerifyMessage(String mPhone_mis_error) {
        Utils.logDebug(this, "checkedPhoneAndMisFailed 检查手机号和mis是否匹配失败" + mPhone_mis_error);
        // Shows the server's failure text as-is.
        Toast.makeText(this, mPhone_mis_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCaptchaError(@NonNull String mTooManyRequestStr) {
        Utils.logDebug(this, "检查手机号和mis是否匹配 错误次数过多，得到一个警告" + mTooManyRequestStr);
        SpannableString spannableString = new SpannableString(mTooManyRequestStr);
        // Colors the whole message with color_333333; the dialog's single button only dismisses
        // it.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), 0, mTooManyRequestStr.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(spannableString);
        builder.setPositiveButton(getString(R.string.sso_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onCaptchaVerified(@NonNull String dialogUrl) {

    }

    /**
     * Despite its name, this opens the SMS captcha screen with an explicit intent. Unlike
     * checkAccountChannel, it also passes the typed account.
     */
    @Override
    public void hideVerifyLoading() {
        Utils.logDebug(this, "检查手机号和mis是否匹配成功");
        Intent intent = new Intent(this, SmsCaptchaCodeActivity.class);
        intent.putExtra(SmsCaptchaCodeActivity.PHONE_NUMBER_KEY, phoneEdit.getText());
        intent.putExtra(SmsCaptchaCodeActivity.COUNTRY_CODE_KEY, phoneEdit.getCountryCode());
        intent.putExtra(SmsCaptchaCodeActivity.ACCOUNT_KEY, accountEdit.getText());
        intent.putExtra(SmsCaptchaCodeActivity.FROM_KEY, mode);
        startActivity(intent);
    }

    @Override
    public void showVerifyLoading() {
        Utils.logDebug(this, "检查手机号和mis是否匹配 需要图形验证码");
        // Shows an image-captcha fragment for the typed account. On confirm, the phone/account
        // check is retried with the phone written as code-dash-number, for example "86-5550100".
        ImgAuthCodeFragment f = ImgAuthCodeFragment.newInstance(accountEdit.getText());
        f.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                presenter.checkPhoneAndMis(
                        phoneEdit.getCountryCode() + "-" + phoneEdit.getText(),
                        accountEdit.getText(), Utils.buildDefaultRiskContext(VerifySMSAndPhoneActivity.this), null);
            }

            @Override
            public void onCancel() {

            }
        });
        // commitAllowingStateLoss lets the fragment be added even after state was saved, at the
        // cost of it being dropped if the activity is restored.
        getFragmentManager().beginTransaction().add(f, "ImgAuthCodeFragment").commitAllowingStateLoss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent is not replaced here, so only the login-result handling sees the new extras.
        super.onNewIntent(intent);
        handleBackResult(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed and the presenter's disposables cleared after the framework
        // teardown, so no dialog stays tied to the destroyed window.
        this.dialogManager.dismissDialogs();
        presenter.clearDisposables();
    }

    @Override
    public void showProgress() {
        dialogManager.showProgress("请稍候");
    }

    @Override
    public void hideProgress() {
        dialogManager.dismissProgressDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the screens this page opens.
        SsoLoginAgent.getInstance().requestSelectAccountLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity-result AOP enter and exit calls bracket all result handling.
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        // Handled results: a country code from the picker, or a "token" from request 102 that
        // starts a third-party login. Cancelled or data-less results are ignored.
        if (requestCode == REQUEST_COUNTRY_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                String countryCode = data.getStringExtra("country_code");
                phoneEdit.setCountryCode(countryCode);
            }
        } else if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            String fatcode = data.getStringExtra("token");
            if (!TextUtils.isEmpty(fatcode)) {
                presenter.loginThirdParty(fatcode, Utils.buildDefaultRiskContext(VerifySMSAndPhoneActivity.this));
            }
        }
        ActivityResultAOP.onActivityResultExit();
    }
}
