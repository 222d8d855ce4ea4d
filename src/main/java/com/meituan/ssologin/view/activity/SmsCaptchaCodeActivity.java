/*
 * Runs the SMS verification-code step of login for one phone number and account, which it reads
 * from the launching intent along with an entry-source code. On open it either asks the presenter
 * to send a code or, if the last send stored in QuickPreferences was under the cooldown ago,
 * starts a countdown for the remaining seconds. The activity implements ISmsCaptchaView, so the
 * presenter's results come back through its callbacks. A successful send records the channel and
 * time and starts a one-second RxJava countdown that keeps the resend button disabled. A typed
 * code goes to smsLogin or verifySmsCaptcha depending on the entry source, and image-captcha or
 * Yoda challenges either resend the code or re-verify it.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.ssologin.R;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.presenter.SmsCaptchaPresenter;
import com.meituan.ssologin.utils.AnalyseUtils;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.QuickPreferences;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.business.AcHelper;
import com.meituan.ssologin.utils.business.SsoHelper;
import com.meituan.ssologin.view.api.ISmsCaptchaView;
import com.meituan.ssologin.view.fragment.ImgAuthCodeFragment;
import com.meituan.ssologin.view.widget.AuthCodeView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 登录过程中需要进行短信验证的界面
 */
public class SmsCaptchaCodeActivity extends BaseActivity implements ISmsCaptchaView {

    /**
     * This is the resend cooldown checked in onCreate, and also the value that countdownSeconds is
     * restored to each time a countdown finishes.
     */
    public static long RESEND_INTERVAL_SECONDS = 60;  // 60秒后可重新获取短信验证码
    public static String PHONE_NUMBER_KEY = "key_phone_number";
    public static String ACCOUNT_KEY = "key_account";
    public static String FROM_KEY = "key_from";
    public static String COUNTRY_CODE_KEY = "intent_key_country_code";
    /**
     * Holds the time in epoch milliseconds of the last successful send. It is written in
     * onSendCaptchaSuccess and reset to 0 on login success or when second-factor auth is needed,
     * so the next open sends at once because the elapsed time from 0 is far over 60 seconds.
     */
    public static String SEND_CAPTCHA_TIME_KEY = "sp_key_send_captcha_time";  //上次获取验证码时间缓存key
    /**
     * With this source the activity sends a code on every open, never stores a send time, and on
     * login success opens DeviceTrustSuccessActivity without finishing.
     */
    public static final int FROM_DEVICE_TRUST = 4;

    /**
     * onCreate reads FROM_KEY with a default of 0, so an intent without that extra is treated as
     * password login.
     */
    public static final int FROM_PASSWORD_LOGIN = 0;

    public static final int FROM_SMS_LOGIN = 1;

    public static final int FROM_ACCOUNT_LOCKED = 2;

    public static final int FROM_RESET_PASSWORD = 3;

    /**
     * The three values below are read once in onCreate. Every presenter call joins the country
     * code and phone number as countryCode + "-" + phoneNumber, for example "86-13800000000".
     */
    private String phoneNumber;
    private String countryCode;
    private String account;

    /**
     * Picks which presenter call submitCode makes and which ImgAuthCodeFragment factory the
     * blocked callbacks use.
     */
    private int from;

    /**
     * Length of the countdown that startCountdown runs next. onCreate may shorten it to the
     * remaining cooldown, and the countdown restores it to RESEND_INTERVAL_SECONDS when it ends.
     */
    private long countdownSeconds = RESEND_INTERVAL_SECONDS;

    private TextView phoneText;
    private Button timerButton;
    private AuthCodeView authCodeView;
    private TextView feedbackButton;
    private TextView backButton;
    private TextView authFailView;

    private DialogManager dialogManager;

    /**
     * Set in the subscription's onSubscribe. It is disposed when a new countdown starts, when a
     * countdown reaches zero, and in onDestroy.
     */
    private Disposable countdownDisposable;

    private SmsCaptchaPresenter presenter;

    /**
     * Set only by onSendCaptchaSuccess and passed to smsLogin and verifySmsCaptcha with the code.
     * It stays false when this screen opened inside the cooldown and no send has succeeded yet.
     */
    private boolean isVoiceCall;

    /**
     * Used only by onNeedAuth, when auth-first is enabled and the server returned at least one
     * factor.
     */
    private AuthFirstController firstController;

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Only the enabled flag changes here. The button text comes from the first tick, which
        // fires with no delay.
        disableResendButton();
        // Disposing an earlier subscription keeps a single interval updating the button when
        // another send succeeds mid-countdown.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }

        // The interval emits 0, 1, 2 and so on each second, and observeOn puts UI work on the main
        // thread. With countdownSeconds 60, tick 0 shows 60, tick 59 shows 1, and tick 60
        // re-enables the button. Errors are only logged.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        aLong -> {
                            // aLong is unboxed, so the comparison is by value against the
                            // primitive countdownSeconds.
                            if (aLong != countdownSeconds) {
                                timerButton.setText(countdownSeconds - aLong + "秒后重新获取");
                            } else {
                                // Restoring the full interval means a countdown shortened by
                                // onCreate (say to 15) does not make the next post-send countdown
                                // short too.
                                resetResendButton();
                                countdownSeconds = RESEND_INTERVAL_SECONDS;
                                // interval never completes by itself, so this dispose is what
                                // stops the ticks.
                                if (countdownDisposable != null) {
                                    countdownDisposable.dispose();
                                }

                            }
                        },
                        throwable -> Utils.logException(throwable),
                        () -> {
                        },
                        disposable -> countdownDisposable = disposable
                );

    }

    /**
     * 绑定一些点击事件
     */
    private void bindClickListeners() {
        feedbackButton.setOnClickListener(v -> showHelpDialog());
        authFailView.setOnClickListener(v -> showHelpDialog());
        // The code view hands the entered code to submitCode. Nothing here checks its length.
        authCodeView.setOnCodeInputDown(this::submitCode);

        // The button is clickable only after a countdown ends or after resetResendButton. A click
        // also clears any partly typed code.
        timerButton.setOnClickListener(v -> {
                    showGetCodeWayDialog();
                    authCodeView.clearCode();
                }
        );
        backButton.setOnClickListener(v -> finish());
    }

    /**
     * Offers two channels in a bottom sheet. Neither choice starts a countdown here; that waits
     * for the presenter's onSendCaptchaSuccess.
     */
    private void showGetCodeWayDialog(){
        //获取验证码方式弹窗点击监听
        AnalyseUtils.recordClick(this, "b_oa_d7tfv13j_mc", "c_oa_rcf6zu9t", null);

        // List order fixes the indexes the listener checks: 0 resends by SMS and 1 calls by voice.
        List<String> ways = new ArrayList<>();
        ways.add(getString(R.string.re_get_sms_code));
        ways.add(getString(R.string.answer_voice_get_sms_code));
        dialogManager.showTitledBottomSheet(getString(R.string.get_sms_code_way), ways,
                (DialogManager.OnDialogItemClickListener) index -> {
                    dialogManager.dismissDialogs();
                    // Any other index only closes the sheet.
                    if (index == 0) {
                        //重新获取短信验证码点击监听
                        AnalyseUtils.recordClick(this, "b_oa_dgr499nf_mc", "c_oa_rcf6zu9t", null);
                        authCodeView.clearCode();
                        presenter.sendSmsCode(SmsCaptchaCodeActivity.this,
                                countryCode + "-" + phoneNumber, account, Utils.buildDefaultRiskContext(this));
                    } else if (index == 1) {
                        //语音获取验证码点击监听
                        AnalyseUtils.recordClick(this, "b_oa_099rn8mb_mc", "c_oa_rcf6zu9t", null);
                        // Voice delivery goes through a confirmation dialog first, and the send
                        // happens only on its positive button.
                        showVoiceCodeDialog();
                    }
                });
    }

    /**
     * 恢复重新获取按钮为可点击状态
     */
    private void resetResendButton() {
        // The countdown subscription is left alone. This only restores the text and clickability
        // after a failed, blocked or cancelled send.
        timerButton.setText(getString(R.string.re_get));
        timerButton.setEnabled(true);
    }

    /**
     * 显示提供的帮助对话框
     */
    private void showHelpDialog() {
        // When the presenter reports assisted mode, a list is built whose first row is colleague
        // assist, followed by one row per configured contact. Otherwise the shared options dialog
        // is shown.
        if (presenter.isAssisted()) {
            List<SpannableStringBuilder> options = new ArrayList<>();
            List<String> actions = new ArrayList<>();
            // The empty action paired with the assist row keeps options and actions index-aligned,
            // so options.get(i) always matches actions.get(i).
            options.add(new SpannableStringBuilder("    " + getString(R.string.assist_help)));
            actions.add("");
            // A missing SDK builder yields null contacts, which leaves only the assist row.
            Map<String, String> actionMap = SsoLoginAgent.getInstance().getBuilder() != null
                    ? SsoLoginAgent.getInstance().getBuilder().getContacts() : null;
            if (actionMap != null && actionMap.size() > 0) {
                for (Map.Entry<String, String> entry : actionMap.entrySet()) {
                    options.add(new SpannableStringBuilder("    " + entry.getKey()));
                    actions.add(entry.getValue());
                }
            }
            dialogManager.showSpannableBottomSheet(options, new DialogManager.OnDialogItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    dialogManager.dismissDialogs();
                    // Row 0 re-checks assisted status with false, unlike the true passed from
                    // initView. Any other row opens its contact's value as a link, so with two
                    // contacts, index 2 opens the second contact's link in map iteration order.
                    if (index == 0) {
                        presenter.checkAssociateAssisted(account, false);
                    } else {
                        Utils.openLink(SmsCaptchaCodeActivity.this, actions.get(index));
                    }
                }
            });
        } else {
            // Without assisted mode the choices come entirely from Utils.showOptionsDialog.
            Utils.showOptionsDialog(this, dialogManager);
        }
    }

    /**
     * 显示语音验证码对话框
     */
    private void showVoiceCodeDialog() {
        // Built with the AppCompat AlertDialog and the SSO dialog style, unlike the platform
        // dialogs used by the server-message callbacks further down.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.sso_common_alert_dialog_style);
        builder.setTitle(R.string.voice_code);
        builder.setMessage(R.string.get_sms_code_warning);
        builder.setPositiveButton(R.string.ok_answer_now, (dialog, which) -> {
            // Only a successful send reaches onSendCaptchaSuccess(true), which is where the voice flag is
            // set.
            presenter.sendCaptchaByVoice(phoneNumber, countryCode, 0, null, Utils.buildDefaultRiskContext(SmsCaptchaCodeActivity.this));
            // The input is cleared right after the request is issued, before any result arrives.
            authCodeView.clearCode();
        });
        // AlertDialog buttons dismiss the dialog by default, so cancel needs no body.
        builder.setNegativeButton(R.string.cancel_answer_now, (dialog, which) -> {
            // do nothing
        });
        builder.show();
    }

    /**
     * 提交验证码
     */
    private void submitCode(String verifyCode) {
        // The same code takes one of two server paths, and isVoiceCall travels with it in both.
        switch (from) {
            // Password-login entry completes the login directly with the SMS code.
            case FROM_PASSWORD_LOGIN:
                presenter.smsLogin(account, countryCode + "-" + phoneNumber, verifyCode, isVoiceCall, Utils.buildDefaultRiskContext(this));
                break;
            // The remaining four sources verify the code instead, and the presenter built with the
            // same from value handles the follow-up.
            case FROM_ACCOUNT_LOCKED:
            case FROM_SMS_LOGIN:
            case FROM_RESET_PASSWORD:
            case FROM_DEVICE_TRUST:
                presenter.verifySmsCaptcha(this, isVoiceCall, account, countryCode + "-" + phoneNumber, verifyCode, Utils.buildDefaultRiskContext(this));
                break;
            // An unknown source value sends nothing, so typing a full code has no effect.
            default:
                break;
        }
    }

    /**
     * 倒计时期间禁用重新获取按钮
     */
    private void disableResendButton() {
        timerButton.setEnabled(false);
    }

    /**
     * Has to run after the presenter exists, because the account-locked branch calls it.
     */
    private void initView() {
        authFailView = findViewById(R.id.auth_fail);
        backButton = findViewById(R.id.mBackBtn);
        phoneText = findViewById(R.id.mPhoneText);
        timerButton = findViewById(R.id.mTimerText);
        feedbackButton = findViewById(R.id.mFeedbackBtn);
        authCodeView = findViewById(R.id.mAuthCodeView);
        // This text is replaced by the send-result callbacks once the presenter answers.
        phoneText.setText("正在发送验证码至 +" + countryCode + "-" + phoneNumber);
        // Locked accounts see the auth-failure entry instead of feedback, and assisted status is
        // checked straight away with true.
        if (from == FROM_ACCOUNT_LOCKED) {
            authFailView.setVisibility(View.VISIBLE);
            feedbackButton.setVisibility(View.GONE);
            presenter.checkAssociateAssisted(account, true);
        } else {
            feedbackButton.setVisibility(View.VISIBLE);
            // Feedback is hidden only when a builder exists and reports no valid contacts. With no
            // builder it stays visible.
            if (SsoLoginAgent.getInstance().getBuilder() != null && !SsoLoginAgent.getInstance().getBuilder().hasValidContacts()) {  //增加是否可以反馈的logic,当不需要反馈的时候，将反馈隐藏
                feedbackButton.setVisibility(View.GONE);
            }
            authFailView.setVisibility(View.GONE);
        }
    }


    @Override
    public void showProgress() {
        dialogManager.showProgress("请稍候");
    }

    @Override
    public void onSendCaptchaBlocked() {
        // The server wants an image captcha before it will send, so the button is re-enabled and
        // the captcha fragment is shown.
        Utils.logDebug(this, "发送短信验证码需要校验图形验证码");
        resetResendButton();
        ImgAuthCodeFragment authCodeFragment;

        // SMS-login and reset-password entries use the fromDialog variant, and every other source
        // uses the plain factory.
        switch (from) {
            case FROM_SMS_LOGIN:
            case FROM_RESET_PASSWORD:
                authCodeFragment = ImgAuthCodeFragment.newInstanceFrom(account, ImgAuthCodeFragment.fromDialog);  //从短信登录和重置密码进入
                break;
            default:
                authCodeFragment = ImgAuthCodeFragment.newInstance(account);
                break;
        }
        // After the captcha is confirmed, the SMS send is retried with the same phone and account.
        // Cancelling leaves the button enabled from the earlier reset.
        authCodeFragment.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                //图形验证码输入完成后重新发送短信验证码
                presenter.sendSmsCode(
                        SmsCaptchaCodeActivity.this,
                        countryCode + "-" + phoneNumber,
                        account,
                        Utils.buildDefaultRiskContext(SmsCaptchaCodeActivity.this)
                );
            }

            @Override
            public void onCancel() {

            }
        });
        // The fragment goes through the platform android.app FragmentManager, not the AndroidX
        // one.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(authCodeFragment, "ImgAuthCodeFragment").commitAllowingStateLoss();  //使用commitAllowingStateLoss，允许状态丢失
    }

    /**
     * Login or verification was blocked by an image captcha. Confirming it re-verifies through
     * verifySmsCaptcha with the code still in the input, not through submitCode.
     */
    @Override
    public void onLoginBlocked() {
        ImgAuthCodeFragment authCodeFragment;
        switch (from) {
            case FROM_SMS_LOGIN:
            case FROM_RESET_PASSWORD:
                authCodeFragment = ImgAuthCodeFragment.newInstanceFrom(account, ImgAuthCodeFragment.fromDialog);  //从短信登录和重置密码进入
                break;
            default:
                authCodeFragment = ImgAuthCodeFragment.newInstance(account);
                break;
        }
        authCodeFragment.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                //图形验证码输入完成后重新校验短信验证码
                presenter.verifySmsCaptcha(
                        SmsCaptchaCodeActivity.this,
                        isVoiceCall,
                        account,
                        countryCode + "-" + phoneNumber,
                        authCodeView.getAuthCode(),
                        Utils.buildDefaultRiskContext(SmsCaptchaCodeActivity.this)
                );
            }

            @Override
            public void onCancel() {

            }
        });
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Same reason as in onSendCaptchaBlocked: the callback may come after state saving, so commit()
        // could throw.
        ft.add(authCodeFragment, "ImgAuthCodeFragment").commitAllowingStateLoss();  //使用commitAllowingStateLoss，允许状态丢失

    }

    /**
     * Clearing the stored send time means returning to this screen later sends a fresh code with
     * no cooldown.
     */
    @Override
    public void onNeedAuth(List<String> accounts, List<AuthFactor> factors) {
        Utils.logDebug(this, "登录流程走完，但是需要二次认证");
        QuickPreferences.getInstance().putLong(SEND_CAPTCHA_TIME_KEY, 0);
        authCodeView.clearCode();
        // Auth-first needs a builder, the flag enabled, and a non-empty factor list. Progress is
        // shown before the controller starts, and hideProgress is expected to close it.
        if (SsoLoginAgent.getInstance().getBuilder() != null && SsoLoginAgent.getInstance().getBuilder().isAuthFirstEnabled() &&
                factors != null && factors.size() > 0) {
            showProgress();
            firstController.startAuth(countryCode, phoneNumber, account, factors);
        } else {
            // Both casts require the presenter to pass ArrayList instances. Any other List type
            // would throw ClassCastException here.
            AuthActivity.start(this, account, (ArrayList<String>) accounts, phoneNumber, countryCode, (ArrayList<AuthFactor>) factors);
        }
    }

    /**
     * The server's ticket text is shown as a toast, and a Yoda confirmation is started with the
     * request code.
     */
    @Override
    public void onMobileAccountLimit(String requestCode, String ticket) {
        Utils.logDebug(this, "onNeedSliderCheck requestCode : " + requestCode);
        Toast.makeText(this, ticket, Toast.LENGTH_SHORT).show();
        try {
            // A Yoda success retries the SMS send. An error or cancel only re-enables the resend
            // button.
            YodaConfirm.getInstance(this, new YodaResponseListener() {

                @Override
                public void onYodaResponse(String onResponseRequestCode, String extras) {
                    Utils.logDebug(SmsCaptchaCodeActivity.this, "onNeedSliderCheck onYodaResponse requestCode : " + onResponseRequestCode);
                    presenter.sendSmsCode(SmsCaptchaCodeActivity.this, countryCode + "-" + phoneNumber, account, Utils.buildDefaultRiskContext(SmsCaptchaCodeActivity.this));
                }

                @Override
                public void onError(String onErrorRequestCode, com.meituan.android.yoda.retrofit.Error error) {
                    Utils.logDebug(SmsCaptchaCodeActivity.this, "onNeedSliderCheck onError requestCode : " + onErrorRequestCode);
                    resetResendButton();
                }

                @Override
                public void onCancel(String cancelRequestCode) {
                    Utils.logDebug(SmsCaptchaCodeActivity.this, "onNeedSliderCheck onCancel requestCode : " + cancelRequestCode);
                    resetResendButton();
                }
            }).startConfirm(requestCode);
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Intentionally a no-op, so this screen ignores account-selection results.
     */
    @Override
    public void onSelectAccountNeedAuth(LoginResponse response) {
    }

    /**
     * Confirm opens the forget-password flow for this account with mode 2. The button labels are
     * passed last, cancel first.
     */
    @Override
    public void showSmsInfo(String info) {
        dialogManager.showCustomAlert(
                info, new DialogManager.OnCustomDialogListener() {
                    @Override
                    public void onConfirm() {
                        SsoHelper.openForgetPassword(SmsCaptchaCodeActivity.this, account, 2, null);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "取消", "修改密码");
    }

    @Override
    public void showAssistedPage(String message) {
        CommonWebViewActivity.startWithHostPath(this, message);
    }

    @Override
    public void showTodoCheck(String message) {
        CommonWebViewActivity.openLinkFromPopup(this, message);
    }

    /**
     * A null or empty message skips the toast, but the status text and button are still reset.
     */
    @Override
    public void onSendCaptchaFailed(String message) {
        Utils.logDebug(this, "发送短信验证码失败 失败原因{" + message + "}");
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        phoneText.setText("验证码发送失败");
        resetResendButton();
    }

    /**
     * The stored send time is cleared before leaving, so the next open sends right away.
     */
    @Override
    public void onLoginSuccess(LoginResponse response) {
        Utils.logDebug(this, "短信验证码登录成功");
        QuickPreferences.getInstance().putLong(SEND_CAPTCHA_TIME_KEY, 0);
        authCodeView.clearCode();
        Utils.hideKeyboard(this);
        // If the login data cannot be converted or the next screen cannot start, the error is only
        // logged and this screen stays open.
        try {
            String loginData = AcHelper.loginDataToJson(response.getData());
            // Device trust keeps this activity in the back stack, while every other source
            // finishes it after handing off the login data.
            if (from == FROM_DEVICE_TRUST) {
                DeviceTrustSuccessActivity.start(this, loginData);
            } else {
                AcHelper.startLoginActivity(this, loginData);
                finish();
            }
        } catch (Exception e) {
            Utils.logException(e);
        }

    }

    @Override
    public void onIamVerifyFailed(String message) {
        Utils.logDebug(this, "校验短信验证码失败 失败原因{" + message + "}");
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        authCodeView.clearCode();
    }

    /**
     * Shows the same dialog as a locked account, so every path below applies here too.
     */
    @Override
    public void onCaptchaVerified(@NonNull String message) {
        onAccountLocked(message);
    }

    @Override
    public void onAccountLocked(String message) {
        Utils.logDebug(this, "图形验证码页面  账号已被锁定 " + message);
        // The span covers the whole message, which means message must be non-null.
        SpannableString mess = new SpannableString(message);
        mess.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)),
                0, message.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(mess);
        builder.setPositiveButton(getString(R.string.call_6000), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Utils.openDefaultUrl(SmsCaptchaCodeActivity.this);
            }
        });
        builder.setNegativeButton(getString(R.string.sso_ignore), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dismiss listener runs for either button and for back presses, so the input is always
        // cleared.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                authCodeView.clearCode();
            }
        });
        builder.show();
    }

    @Override
    public void onCaptchaError(@NonNull String message) {
        Utils.logDebug(this, "输入图形验证码获得警告 " + message);
        SpannableString mess = new SpannableString(message);
        mess.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)),
                0, message.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(mess);
        builder.setPositiveButton(getString(R.string.sso_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                authCodeView.clearCode();
            }
        });
        // The input is cleared here too, so back or outside dismissal leaves it empty, just like
        // the positive button.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                authCodeView.clearCode();
            }
        });
        builder.show();
    }

    /**
     * Intentionally a no-op here.
     */
    @Override
    public void onSmsCodeExpired() {

    }

    /**
     * The only action offered is resending the code. Dismissing the dialog any other way just
     * clears the input.
     */
    @Override
    public void onParamError(String message) {
        Utils.logDebug(this, "验证码过期" + message);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.re_send_sms_captcha), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                authCodeView.clearCode();
                // Resending here sets no countdown directly. The countdown starts once the
                // presenter reports the send through onSendCaptchaSuccess.
                presenter.sendSmsCode(SmsCaptchaCodeActivity.this, countryCode + "-" + phoneNumber, account, Utils.buildDefaultRiskContext(SmsCaptchaCodeActivity.this));
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                authCodeView.clearCode();
            }
        });
        builder.show();
    }

    /**
     * Intentionally a no-op here.
     */
    @Override
    public void onMoreAccount(LoginResponse response) {

    }

    @Override
    public void onIamVerifySuccess() {
        Utils.logDebug(this, "跳转到重置密码");
        authCodeView.clearCode();
        Utils.hideKeyboard(this);
        // This screen is not finished, so back from reset password returns here.
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        intent.putExtra("intent_key_account", account);
        startActivity(intent);
    }

    @Override
    public void onAssistedFailed(int errorCode, String errorMessage) {
        // errorCode is not used; only the message is toasted.
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginFailed(String message) {
        Utils.logDebug(this, "短信验证码登录失败" + message);
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        authCodeView.clearCode();
    }

    @Override
    public void onSendCaptchaSuccess(boolean isVoiceCall) {
        // The parameter shadows the field, so this.isVoiceCall is needed to store the channel used
        // for the next submission.
        this.isVoiceCall = isVoiceCall;
        if (isVoiceCall) {
            Utils.logDebug(this, "语音短信验证码拨打成功");
            phoneText.setText("已拨打 +" + countryCode + "-" + phoneNumber + "告知验证码，请注意接听");
        } else {
            Utils.logDebug(this, "发送短信验证码成功");
            phoneText.setText("验证码已发送至 +" + countryCode + "-" + phoneNumber);
        }
        // Device trust never stores a send time, which is why its onCreate branch can skip the
        // cooldown check.
        if (from != FROM_DEVICE_TRUST) {
            QuickPreferences.getInstance().putLong(SEND_CAPTCHA_TIME_KEY, System.currentTimeMillis());
        }
        // The countdown uses countdownSeconds as it currently stands, which is the full interval
        // once any earlier countdown has finished.
        startCountdown();
    }


    @Override
    public void hideProgress() {
        dialogManager.dismissProgressDialog();
        // Focus is requested 500 ms later on the code view's queue. Any exception is swallowed so
        // that hiding progress cannot fail.
        authCodeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    authCodeView.focusFirstEdit();
                } catch (Exception ignored) {
                }
            }
        }, 500);
    }

    @Override
    public void needDegraded() {
        Toast.makeText(this, R.string.degraded_info, Toast.LENGTH_SHORT).show();
        // This screen is not finished after the degraded login screen opens.
        JTLoginActivity.startDegraded(this);
    }

    /**
     * onStart and onStop only forward to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Result handling sits between the enter and exit calls of ActivityResultAOP.
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 with RESULT_OK continues, calling loginAssisted for the same
        // account. Other results are ignored.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            Utils.logDebug(this, "同事辅助验证成功");
            presenter.loginAssisted(account, Utils.buildDefaultRiskContext(this));
        }
        ActivityResultAOP.onActivityResultExit();
    }

    @Override
    protected void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_sms_captcha);

        phoneNumber = getIntent().getStringExtra(PHONE_NUMBER_KEY);
        countryCode = getIntent().getStringExtra(COUNTRY_CODE_KEY);
        account = getIntent().getStringExtra(ACCOUNT_KEY);
        from = getIntent().getIntExtra(FROM_KEY, 0);

        // Creation order matters: initView calls the presenter, and the send-or-countdown step
        // needs both the presenter and the views.
        dialogManager = new DialogManager(this);
        presenter = new SmsCaptchaPresenter(this, from);

        firstController = new AuthFirstController(this);

        initView();
        // Device-trust entry always sends a code on open. It never records a send time (see
        // onSendCaptchaSuccess), so it ignores the cooldown.
        if (from == FROM_DEVICE_TRUST) {
            presenter.sendSmsCode(this, countryCode + "-" + phoneNumber, account, Utils.buildDefaultRiskContext(SmsCaptchaCodeActivity.this));
        } else {
            // Example: a send 45 s ago gives 45, under 60, so the countdown runs 15 s and no code
            // is sent. A stored 0 gives a huge interval and sends at once.
            long lastCaptchaTime = QuickPreferences.getInstance().getLong(SEND_CAPTCHA_TIME_KEY, 0);
            // Math.max clamps to 0 when the stored time is ahead of the clock, which produces a
            // full 60-second countdown.
            long captchaIntervalSeconds = Math.max(0, (System.currentTimeMillis() - lastCaptchaTime) / 1000);
            if (captchaIntervalSeconds >= RESEND_INTERVAL_SECONDS) {
                presenter.sendSmsCode(this, countryCode + "-" + phoneNumber, account, Utils.buildDefaultRiskContext(SmsCaptchaCodeActivity.this));
            } else {
                countdownSeconds = RESEND_INTERVAL_SECONDS - captchaIntervalSeconds;
                startCountdown();
            }
        }
        // Listeners are bound last, after every view has been looked up.
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the countdown stops ticks from updating views after the activity is destroyed.
        // Clearing the presenter's disposables ends its pending requests tied to this screen.
        dialogManager.dismissDialogs();
        presenter.clearDisposables();
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }
}
