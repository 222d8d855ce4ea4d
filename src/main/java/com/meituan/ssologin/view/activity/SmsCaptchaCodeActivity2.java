/*
 * Screen where the user enters an SMS or voice-call verification code for login, password reset,
 * second authentication, registration or device trust. onCreate reads the phone, country code,
 * account and flow type from the Intent and creates the DialogManager, SmsCaptchaPresenter and
 * AuthFirstController. It then either sends a code or resumes a countdown from the send time
 * stored in QuickPreferences. The presenter reports back through the ISmsCaptchaView methods: a
 * successful send starts a countdown that disables the resend button, and a typed code goes to
 * submitSmsCode. Outcomes lead to an image captcha, a Yoda check, second authentication, password
 * reset or the login result screens, and onDestroy releases the countdown and presenter
 * subscriptions.
 */
package com.meituan.ssologin.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.meituan.ssologin.entity.response.NativeMoreAccount;
import com.meituan.ssologin.presenter.SmsCaptchaPresenter;
import com.meituan.ssologin.utils.AnalyseUtils;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.QuickPreferences;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.business.AcHelper;
import com.meituan.ssologin.utils.business.SsoHelper;
import com.meituan.ssologin.utils.ssocat.SsoCatUtil;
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
 * 输入短信验证码 界面
 */
public class SmsCaptchaCodeActivity2 extends BaseActivity implements ISmsCaptchaView {
    /**
     * 手机号短信验证码的倒计时时间
     */
    public static long COUNTDOWN_SECONDS = 60L;

    /**
     * Intent extra read in onCreate; verify and login calls join the phone number and country code
     * as "countryCode-phoneNumber".
     */
    public static String KEY_PHONE_NUMBER = "key_phone_number";

    public static String KEY_ACCOUNT = "key_account";

    public static String KEY_FROM = "key_from";

    /**
     * Country code extra; the screen shows it after a '+' and puts it before the phone number in
     * every request that takes a joined number.
     */
    public static String KEY_COUNTRY_CODE = "intent_key_country_code";

    /**
     * 发送验证码的时间
     */
    public static String SP_KEY_SEND_CAPTCHA_TIME = "sp_key_send_captcha_time";

    /**
     * Values of the KEY_FROM extra; a missing extra gives FROM_DEFAULT. fromType decides which
     * presenter call submitSmsCode makes, which ImgAuthCodeFragment factory is used and whether
     * the send time is persisted.
     */
    public static final int FROM_DEFAULT = 0;
    public static final int FROM_RESET_PASSWORD = 1;
    public static final int FROM_SECOND_AUTH = 2;
    public static final int FROM_REGISTER = 3;
    /**
     * The device-trust flow sends a fresh code on every create, never writes
     * SP_KEY_SEND_CAPTCHA_TIME, and on login success opens DeviceTrustSuccessActivity instead of
     * finishing.
     */
    public static final int TYPE_DEVICE_TRUST = 4;
    private String phoneNumber;
    private String countryCode;
    private String account;
    private int fromType;
    private DialogManager dialogManager;
    private SmsCaptchaPresenter presenter;
    private AuthFirstController authFirstController;
    private TextView backButton, phoneText, feedbackButton, authFailButton;
    private Button timerButton;
    private AuthCodeView authCodeView;
    /**
     * Handle of the running countdown interval. It is assigned in the onSubscribe callback so that
     * startCountdown, the final tick and onDestroy can stop it.
     */
    private Disposable countdownDisposable;
    /**
     * Seconds the next countdown starts from; onCreate shortens it to the remainder of a recent
     * send.
     */
    private long countdownSeconds = COUNTDOWN_SECONDS;
    /**
     * Channel of the last successful send, set in onSendCaptchaSuccess and passed to every verify
     * and login call.
     */
    private boolean isVoiceCall = false;

    /**
     * Disables the resend button and runs a one-second interval whose label counts down. An
     * earlier countdown is disposed first so that two timers never write to the button.
     */
    private void startCountdown() {
        disableResendButton();
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }

        // Ticks come from the computation scheduler and are delivered on the main thread, where
        // the button is changed. Errors are only logged, and an interval never completes, so the
        // completion callback stays empty.
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        time -> {
                            // The tick counter starts at 0 with no initial delay, so the label
                            // shows countdownSeconds minus elapsed seconds. Example: resuming with
                            // 45 left shows 45 on the first tick, 1 on tick 44, and tick 45
                            // re-enables the button.
                            if (time != countdownSeconds) {
                                timerButton.setText(countdownSeconds - time + "秒后重新获取");
                            } else {
                                resetResendButton();
                                // Restore the full length so the next send, triggered through
                                // onSendCaptchaSuccess, counts a whole 60 seconds instead of the
                                // resumed remainder.
                                countdownSeconds = COUNTDOWN_SECONDS;
                                // Disposing ends the interval; otherwise later ticks would never
                                // equal countdownSeconds again and would write negative counts
                                // onto the button.
                                if (countdownDisposable != null) {
                                    countdownDisposable.dispose();
                                }
                            }
                        },
                        throwable -> Utils.logException(throwable),
                        () -> {
                        },
                        disposable -> countdownDisposable = disposable);
    }


    /**
     * Called at the end of onCreate, after initView has assigned the views. Both help buttons open
     * the same help dialog, and AuthCodeView hands a completed code straight to submitSmsCode.
     */
    private void bindClickListeners() {
        feedbackButton.setOnClickListener(view -> showHelpDialog());
        authFailButton.setOnClickListener(view -> showHelpDialog());

        authCodeView.setOnCodeInputDown(this::submitSmsCode);

        timerButton.setOnClickListener(view -> showGetCodeWayDialog());

        backButton.setOnClickListener(view -> finish());
    }

    /**
     * Resend action: a bottom sheet where position 0 clears the typed code and resends by SMS, and
     * position 1 asks to confirm a voice call. The countdown restarts only when the presenter
     * reports success through onSendCaptchaSuccess.
     */
    private void showGetCodeWayDialog() {
        AnalyseUtils.recordClick(this, "b_oa_d7tfv13j_mc", "c_oa_rcf6zu9t", null);
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.re_get_sms_code));
        items.add(getString(R.string.answer_voice_get_sms_code));
        dialogManager.showTitledBottomSheet(getString(R.string.get_sms_code_way), items, new DialogManager.OnDialogItemClickListener() {
            @Override
            public void onItemClick(int position) {
                dialogManager.dismissDialogs();
                if (position == 0) {
                    AnalyseUtils.recordClick(this, "b_oa_dgr499nf_mc", "c_oa_rcf6zu9t", null);
                    authCodeView.clearCode();
                    presenter.sendCaptchaByMobile(phoneNumber, countryCode, Utils.buildDefaultRiskContext(SmsCaptchaCodeActivity2.this));
                } else if (position == 1) {
                    AnalyseUtils.recordClick(this, "b_oa_099rn8mb_mc", "c_oa_rcf6zu9t", null);
                    showVoiceCodeDialog();
                }
            }
        });
    }

    /**
     * Restores the re-get label and enables the button. It runs when a countdown ends and when a
     * send fails, is blocked or a Yoda check is abandoned, so the user can retry at once.
     */
    private void resetResendButton() {
        timerButton.setText(getString(R.string.re_get));
        timerButton.setEnabled(true);
    }

    /**
     * 收不到验证码时的帮助选项
     */
    private void showHelpDialog() {
        // With colleague assistance available, the sheet lists the assist option first and then
        // one row per configured contact; otherwise the generic options dialog from Utils is
        // shown.
        if (presenter.isAssisted()) {
            List<SpannableStringBuilder> items = new ArrayList<>();
            // links runs parallel to items minus the first row, so row i (i ≥ 1) opens links.get(i
            // - 1). Example: with contacts A and B, row 2 opens B's link.
            List<String> links = new ArrayList<>();
            items.add(new SpannableStringBuilder("    " + getString(R.string.assist_help)));
            // Contacts come from the agent's builder; with no builder or an empty map, only the
            // assist row is listed.
            Map<String, String> helps = SsoLoginAgent.getInstance().getBuilder() != null ? SsoLoginAgent.getInstance().getBuilder().getContacts() : null;
            if (helps != null && helps.size() > 0) {
                for (Map.Entry<String, String> help : helps.entrySet()) {
                    items.add(new SpannableStringBuilder("    " + help.getKey()));
                    links.add(help.getValue());
                }
            }
            dialogManager.showSpannableBottomSheet(items, new DialogManager.OnDialogItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    dialogManager.dismissDialogs();
                    if (position == 0) {
                        // Row 0 asks the presenter to check colleague assistance for the account;
                        // initView makes the same call with true when the second-auth flow opens.
                        presenter.checkAssociateAssisted(account, false);
                    } else {
                        Utils.openLink(SmsCaptchaCodeActivity2.this, links.get(position - 1));
                    }
                }
            });
        } else {
            Utils.showOptionsDialog(this, dialogManager);
        }
    }

    /**
     * 显示提示信息
     */
    private void showVoiceCodeDialog() {
        // Confirmation before a voice-call code. Confirming asks the presenter for a voice send
        // and clears the entered digits; cancelling only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.sso_common_alert_dialog_style);
        builder.setTitle(R.string.voice_code);
        builder.setMessage(R.string.get_sms_code_warning);
        builder.setPositiveButton(R.string.ok_answer_now, (dialog, which) -> {
            presenter.sendCaptchaByVoice(
                    phoneNumber,
                    countryCode,
                    0,
                    null,
                   Utils.buildDefaultRiskContext(SmsCaptchaCodeActivity2.this));
            authCodeView.clearCode();
        });
        builder.setNegativeButton(R.string.cancel_answer_now, (dialog, which) -> {
        });
        builder.show();
    }

    /**
     * Receives the completed code from AuthCodeView. The four non-default flows verify it with the
     * account and a joined number, e.g. 86 and 13800000000 give "86-13800000000". The default flow
     * logs in, by phone alone when select-account login is enabled or with the account otherwise.
     * Any other fromType is ignored.
     */
    private void submitSmsCode(String code) {
        switch (fromType) {
            case FROM_RESET_PASSWORD:
            case FROM_SECOND_AUTH:
            case FROM_REGISTER:
            case TYPE_DEVICE_TRUST:
                presenter.verifySmsCaptcha(this, isVoiceCall, account, countryCode + "-" + phoneNumber, code, Utils.buildDefaultRiskContext(this));
                break;
            case FROM_DEFAULT:
                if (SsoLoginAgent.getInstance().isSelectAccountLoginEnabled()) {
                    presenter.smsSelectAccountLogin(countryCode, phoneNumber, code, isVoiceCall, Utils.buildDefaultRiskContext(this));
                } else {
                    presenter.smsLogin(account, countryCode +"-" + phoneNumber, code, isVoiceCall, Utils.buildDefaultRiskContext(this));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Needs countryCode, phoneNumber, fromType and presenter already set, so onCreate calls it
     * after reading the Intent and creating the presenter.
     */
    private void initView() {
        authFailButton = findViewById(R.id.auth_fail);
        backButton = findViewById(R.id.mBackBtn);
        phoneText = findViewById(R.id.mPhoneText);
        timerButton = findViewById(R.id.mTimerText);
        feedbackButton = findViewById(R.id.mFeedbackBtn);
        authCodeView = findViewById(R.id.mAuthCodeView);

        phoneText.setText("正在发送验证码至 +" + countryCode+"-"+phoneNumber);
        // Second authentication shows the auth-fail entry instead of feedback and checks
        // assistance straight away. The other flows show feedback unless the builder exists and
        // reports no valid contacts.
        if (fromType == FROM_SECOND_AUTH) {
            authFailButton.setVisibility(View.VISIBLE);
            feedbackButton.setVisibility(View.GONE);
            presenter.checkAssociateAssisted(account, true);
        } else {
            feedbackButton.setVisibility(View.VISIBLE);
            if (SsoLoginAgent.getInstance().getBuilder() != null && !SsoLoginAgent.getInstance().getBuilder().hasValidContacts()) {
                feedbackButton.setVisibility(View.GONE);
            }
            authFailButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sending needs an image captcha first. The button is re-enabled, ImgAuthCodeFragment is
     * shown, and confirming it resends by SMS. Reset-password and register use the dialog-style
     * factory.
     */
    @Override
    public void onSendCaptchaBlocked() {
        Utils.logDebug(this, "发送短信验证码需要校验图形验证码");
        resetResendButton();
        ImgAuthCodeFragment imgAuthCodeFragment;
        if ((fromType == SmsCaptchaCodeActivity2.FROM_RESET_PASSWORD) || (fromType == SmsCaptchaCodeActivity2.FROM_REGISTER)) {
            imgAuthCodeFragment = ImgAuthCodeFragment.newInstanceFrom(account, ImgAuthCodeFragment.fromDialog);
        } else {
            imgAuthCodeFragment = ImgAuthCodeFragment.newInstance(account);
        }
        imgAuthCodeFragment.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                presenter.sendCaptchaByMobile(phoneNumber, countryCode, Utils.buildDefaultRiskContext(SmsCaptchaCodeActivity2.this));
            }

            @Override
            public void onCancel() {
            }
        });
        // commitAllowingStateLoss lets the fragment be added even if this callback arrives after
        // the activity saved its state; the transaction is then not restored.
        getFragmentManager().beginTransaction().add(imgAuthCodeFragment, "ImgAuthCodeFragment").commitAllowingStateLoss();
    }

    /**
     * The code was accepted but a second factor is needed. The stored send time is zeroed, so a
     * later visit to this screen sends a new code at once instead of resuming a countdown.
     */
    @Override
    public void onNeedAuth(List<String> authWay, List<AuthFactor> factorList) {
        Utils.logDebug(this, "登录流程走完，但是需要二次认证");
        QuickPreferences.getInstance().putLong(SP_KEY_SEND_CAPTCHA_TIME, 0L);

        authCodeView.clearCode();

        // With auth-first enabled and at least one factor, AuthFirstController handles the factors
        // behind a progress dialog; otherwise AuthActivity gets the ways and factors. The casts
        // require ArrayList instances.
        if(SsoLoginAgent.getInstance().getBuilder() != null
                && SsoLoginAgent.getInstance().getBuilder().isAuthFirstEnabled() && factorList != null && factorList.size() > 0){
            showProgress();
            authFirstController.startAuth(countryCode,phoneNumber,account, factorList);
        }else {
            AuthActivity.start(this, this.account, (ArrayList<String>) authWay, this.phoneNumber,this.countryCode,(ArrayList<AuthFactor>) factorList);
        }
    }

    /**
     * Shows the server message and starts a Yoda confirmation for requestCode. Passing it resends
     * the SMS; cancelling or an error re-enables the resend button. An exception while starting
     * Yoda is only logged and leaves the page as it is.
     */
    @Override
    public void onMobileAccountLimit(String requestCode, String message) {
        // 停留页面
        // 调用 Yoda
        Utils.logDebug(this, "onNeedSliderCheck requestCode : " + requestCode);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        try {
            YodaConfirm.getInstance(this, new YodaResponseListener() {
                @Override
                public void onCancel(String s) {
                    Utils.logDebug(SmsCaptchaCodeActivity2.this, "onNeedSliderCheck onCancel requestCode : " + s);
                    resetResendButton();
                }

                @Override
                public void onError(String s, com.meituan.android.yoda.retrofit.Error error) {
                    Utils.logDebug(SmsCaptchaCodeActivity2.this, "onNeedSliderCheck onError requestCode : " + s);
                    resetResendButton();
                }

                @Override
                public void onYodaResponse(String s, String s1) {
                    Utils.logDebug(SmsCaptchaCodeActivity2.this, "onNeedSliderCheck onYodaResponse requestCode : " + s);
                    presenter.sendCaptchaByMobile(phoneNumber, countryCode, Utils.buildDefaultRiskContext(SmsCaptchaCodeActivity2.this));
                }
            }).startConfirm(requestCode);
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Same path as onNeedAuth for select-account login, except the ways, factors and account come
     * from the response. The account field is overwritten first, so later calls on this screen,
     * such as assist checks and password reset, use the resolved account.
     */
    @Override
    public void onSelectAccountNeedAuth(LoginResponse loginResponse) {
        Utils.logDebug(this, "登录流程走完，但是需要二次认证");
        QuickPreferences.getInstance().putLong(SP_KEY_SEND_CAPTCHA_TIME, 0L);

        authCodeView.clearCode();

        List<String> authWay = loginResponse.getData().getAuthWay();
        List<AuthFactor> factorList = loginResponse.getData().getFactorList();
        // 这里的逻辑是，原始的account，变成了真正的account
        this.account = loginResponse.getData().getAccount();
        if(SsoLoginAgent.getInstance().getBuilder() != null
                && SsoLoginAgent.getInstance().getBuilder().isAuthFirstEnabled() && factorList != null && factorList.size() > 0){
            showProgress();
            authFirstController.startAuth(countryCode,phoneNumber,this.account, factorList);
        }else {
            AuthActivity.start(this, account, (ArrayList<String>) authWay, phoneNumber,countryCode,(ArrayList<AuthFactor>) factorList);
        }
    }

    /**
     * After a verify succeeds, opens ResetPasswordActivity with the account; this screen is not
     * finished and stays on the back stack.
     */
    @Override
    public void onIamVerifySuccess() {
        Utils.logDebug(this, "跳转到重置密码");
        this.authCodeView.clearCode();
        Utils.hideKeyboard(this);
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        intent.putExtra("intent_key_account", this.account);
        startActivity(intent);
    }

    /**
     * Toasts only a non-empty message, replaces the sending text with a failure notice and
     * re-enables resend; no countdown is started.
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
     * Clears the entered code so the user can retype it; a running countdown keeps going.
     */
    @Override
    public void onIamVerifyFailed(String message) {
        Utils.logDebug(this, "校验短信验证码失败 失败原因{" + message + "}");
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        authCodeView.clearCode();
    }

    /**
     * Shows the same dialog as onAccountLocked with the given message.
     */
    @Override
    public void onCaptchaVerified(@NonNull String message) {
        onAccountLocked(message);
    }

    /**
     * The message is tinted with color_333333 over its full length. The positive button opens the
     * default URL through Utils, and the negative one just closes; either way the dismiss listener
     * clears the code.
     */
    @Override
    public void onAccountLocked(String message) {
        Utils.logDebug(this, "图形验证码页面  账号已被锁定 " + message);

        SpannableString s = new SpannableString(message);

        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), 0, message.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(s);
        builder.setPositiveButton(getString(R.string.call_6000), new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
                Utils.openDefaultUrl(SmsCaptchaCodeActivity2.this);
            }
        });

        builder.setNegativeButton(getString(R.string.sso_ignore), new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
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

    @Override
    public void onSmsCodeExpired() {

    }

    @Override
    public void showAssistedPage(String url) {
        CommonWebViewActivity.startWithHostPath(this, url);
    }

    /**
     * The only button clears the code and resends by SMS. Dismissing the dialog any other way also
     * clears the code but sends nothing.
     */
    @Override
    public void onParamError(String message) {
        Utils.logDebug(this, "验证码过期" + message);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.re_send_sms_captcha), new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
                authCodeView.clearCode();
                presenter.sendCaptchaByMobile(phoneNumber, countryCode, Utils.buildDefaultRiskContext(SmsCaptchaCodeActivity2.this));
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


    @Override
    public void showTodoCheck(String message) {
        CommonWebViewActivity.openLinkFromPopup(this, message);
    }


    /**
     * Tinted message with a single acknowledge button. The code is cleared by that button and
     * again by the dismiss listener, which also covers closing without the button.
     */
    @Override
    public void onCaptchaError(@NonNull String message) {
        Utils.logDebug(this, "输入图形验证码获得警告 " + message);

        SpannableString s = new SpannableString(message);

        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), 0, message.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(s);

        builder.setPositiveButton(getString(R.string.sso_know), new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
                authCodeView.clearCode();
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
     * Each countdown that follows a real send starts here: the channel is recorded, the text
     * updated and the send time stored before startCountdown runs.
     */
    @Override
    public void onSendCaptchaSuccess(boolean isVoiceCall) {
        this.isVoiceCall = isVoiceCall;
        if (isVoiceCall) {
            Utils.logDebug(this, "语音短信验证码拨打成功");
            phoneText.setText("已拨打 +" + countryCode + "-" + phoneNumber + "告知验证码，请注意接听");
        } else {
            Utils.logDebug(this, "发送短信验证码成功");
            phoneText.setText("验证码已发送至 +" + countryCode + "-" + phoneNumber);
        }
        // Storing the time lets onCreate resume the remaining countdown if the screen is reopened
        // within COUNTDOWN_SECONDS; the device-trust flow skips this because it always sends on
        // create.
        if (fromType != TYPE_DEVICE_TRUST) {
            QuickPreferences.getInstance().putLong(SP_KEY_SEND_CAPTCHA_TIME, System.currentTimeMillis());
        }
        startCountdown();
    }

    /**
     * Only toasts the message; statusCode is not used.
     */
    @Override
    public void onAssistedFailed(int statusCode, String message) {
        Toast.makeText(this,message, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void showProgress() {
        dialogManager.showProgress("请稍候");
    }

    /**
     * After the progress dialog closes, the first code box is refocused 500 ms later; any
     * exception from focusing is swallowed.
     */
    @Override
    public void hideProgress() {
        dialogManager.dismissProgressDialog();
        authCodeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    authCodeView.focusFirstEdit();
                } catch (Exception e) {
                }
            }
        }, 500L);
    }

    /**
     * Reports 0 for LoginSmsCode, where onLoginSuccess reports 1, then toasts a non-empty message
     * and clears the input.
     */
    @Override
    public void onLoginFailed(String message) {
        SsoCatUtil.reportWithCommonParams("LoginSmsCode", 0.0F);
        Utils.logDebug(this, "短信验证码登录失败" + message);
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        authCodeView.clearCode();
    }


    /**
     * Shows the degraded notice and opens JTLoginActivity's degraded entry; this screen is not
     * finished.
     */
    @Override
    public void needDegraded() {
        Toast.makeText(this, R.string.degraded_info, Toast.LENGTH_SHORT).show();
        JTLoginActivity.startDegraded(this);
    }

    /**
     * When the response carries a NativeMoreAccount, SelectAccountActivity opens with its mobile,
     * inter code and ticket; otherwise nothing happens.
     */
    @Override
    public void onMoreAccount(LoginResponse loginData) {
        NativeMoreAccount moreAccount = loginData.getData().getNativeMoreAccount();
        if (moreAccount != null) {
            Utils.logDebug(this, moreAccount.toString());
            SelectAccountActivity.start(this, moreAccount.getMobile(), moreAccount.getInterCode(), moreAccount.getMoreAccountTicket());
        }
    }

    /**
     * Alert whose confirm button opens the forget-password flow for the current account; cancel
     * does nothing.
     */
    @Override
    public void showSmsInfo(String message) {
        dialogManager.showCustomAlert(message, new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                SsoHelper.openForgetPassword(SmsCaptchaCodeActivity2.this, account, 2, null);
            }

            @Override
            public void onCancel() {
            }
        }, "取消", "修改密码");
    }

    /**
     * Reports success and zeroes the stored send time so the next visit sends afresh, then turns
     * the login data into JSON. Device trust opens DeviceTrustSuccessActivity and keeps this
     * screen; other flows pass the JSON to AcHelper and finish. A failure while converting or
     * starting is only logged, and the screen stays with the input cleared.
     */
    @Override
    public void onLoginSuccess(LoginResponse loginResponse) {
        SsoCatUtil.reportWithCommonParams("LoginSmsCode", 1.0F);
        AnalyseUtils.recordClick(this, "b_oa_5dc63zuu_mc", "c_oa_e82mgbkk",
                AnalyseUtils.newParamMap());
        Utils.logDebug(this, "短信验证码登录成功");
        QuickPreferences.getInstance().putLong(SP_KEY_SEND_CAPTCHA_TIME, 0L);

        authCodeView.clearCode();

        Utils.hideKeyboard(this);

        try {
            String jsonData = AcHelper.loginDataToJson(loginResponse.getData());
            if (fromType == TYPE_DEVICE_TRUST) {
                DeviceTrustSuccessActivity.start(this, jsonData);
            } else {
                AcHelper.startLoginActivity(this, jsonData);
                finish();
            }
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Login needs an image captcha. After the fragment confirms, the code still held in
     * AuthCodeView is resubmitted through verifySmsCaptcha, whatever fromType is.
     */
    @Override
    public void onLoginBlocked() {
        ImgAuthCodeFragment imgAuthCodeFragment;
        if ((fromType == SmsCaptchaCodeActivity2.FROM_RESET_PASSWORD) || (fromType == SmsCaptchaCodeActivity2.FROM_REGISTER)) {
            imgAuthCodeFragment = ImgAuthCodeFragment.newInstanceFrom(account, ImgAuthCodeFragment.fromDialog);
        } else {
            imgAuthCodeFragment = ImgAuthCodeFragment.newInstance(account);
        }
        imgAuthCodeFragment.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                presenter.verifySmsCaptcha(SmsCaptchaCodeActivity2.this, isVoiceCall, account, countryCode + "-" + phoneNumber, authCodeView.getAuthCode(),Utils.buildDefaultRiskContext(SmsCaptchaCodeActivity2.this));
            }

            @Override
            public void onCancel() {
            }
        });
        getFragmentManager().beginTransaction().add(imgAuthCodeFragment, "ImgAuthCodeFragment").commitAllowingStateLoss();
    }

    /**
     * Wrapped between the ActivityResultAOP enter and exit calls. Only request 101 with RESULT_OK
     * continues, with an assisted login for the account; every other result only reaches super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        // 同事辅助验证的返回结果
        if (requestCode == 101
                && resultCode == RESULT_OK) {
            Utils.logDebug(this, "同事辅助验证成功");
            presenter.loginAssisted(account
                    ,Utils.buildDefaultRiskContext(this));
        }
        ActivityResultAOP.onActivityResultExit();
    }

    /**
     * Order matters: the extras come first, then the helpers that initView and the send step use,
     * then the views, then the send-or-resume decision, and the listeners last.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_captcha);

        phoneNumber = getIntent().getStringExtra(KEY_PHONE_NUMBER);
        countryCode = getIntent().getStringExtra(KEY_COUNTRY_CODE);
        account = getIntent().getStringExtra(KEY_ACCOUNT);
        fromType = getIntent().getIntExtra(KEY_FROM, 0);

        dialogManager = new DialogManager(this);
        presenter = new SmsCaptchaPresenter(this, fromType);
        authFirstController = new AuthFirstController(this);

        initView();

        if (fromType == TYPE_DEVICE_TRUST) {
            presenter.sendCaptchaByMobile(phoneNumber, countryCode, Utils.buildDefaultRiskContext(this));
        } else {
            // Seconds since the stored send time, floored at 0 when the clock reads earlier than
            // the stored value. With nothing stored (0) the result is huge and a send happens.
            // Example: a send 20 s ago gives 20, and the countdown resumes from 40 without
            // contacting the server.
            long lastSendCaptchaSeconds = Math.max(0L, (System.currentTimeMillis() - QuickPreferences.getInstance().getLong(SP_KEY_SEND_CAPTCHA_TIME, 0L)) / 1000L);
            if (lastSendCaptchaSeconds >= COUNTDOWN_SECONDS) {
                // A fresh send follows the select-account switch: sendCaptchaByMobile with the
                // phone and country code, or sendSmsCode with the joined number and account.
                if (SsoLoginAgent.getInstance().isSelectAccountLoginEnabled()) {
                    presenter.sendCaptchaByMobile(phoneNumber, countryCode, Utils.buildDefaultRiskContext(this));
                } else {
                    presenter.sendSmsCode(this, countryCode + "-" + phoneNumber,account, Utils.buildDefaultRiskContext(this));
                }
            } else {
                countdownSeconds = COUNTDOWN_SECONDS - lastSendCaptchaSeconds;
                startCountdown();
            }
        }
        bindClickListeners();

    }

    /**
     * Closes open dialogs and stops presenter work and the countdown, so no later tick updates the
     * button of a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialogManager.dismissDialogs();
        presenter.clearDisposables();
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }

    /**
     * Only disables the button; the first countdown tick, which fires immediately, sets the label.
     */
    private void disableResendButton() {
        timerButton.setEnabled(false);
    }
}
