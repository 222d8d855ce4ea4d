/*
 * Runs a voice-call verification screen. The user types a mobile number, or the page data supplies
 * one. Confirming a tip dialog requests a voice code, then a 60-second countdown keeps the send
 * button disabled. Submitting the entered code goes through BaseFragment's verify flow. The field
 * mobileNumber decides whether the typed number is checked and sent, and countDownTimer gates when
 * sending may be re-enabled. Request errors go to handleError first. An unhandled error that
 * carries a requestCode loads that page and then requests the code again.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.CompatPageDataCaller;
import com.meituan.android.yoda.callbacks.CompatYodaPageDataCallback;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.util.YodaCountDownTimer;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;
import com.meituan.android.yoda.widget.view.BaseImageView;

import java.util.HashMap;

public class VoiceFragment extends BaseFragment {

    /**
     * These identifiers are only handed to bindBid or initOtherTypeEntry to tag views and entries;
     * their values carry no meaning inside this class.
     */
    public static final String PAGE_PHONE_INPUT_BID = "b_20j2aot6";

    public static final String PAGE_CHOOSE_OTHER_TYPE_BID = "b_eidl1in8";

    public static final String PAGE_SEND_VOICE_BID = "b_06ucgp03";

    public static final String PAGE_INPUT_VOICE_BID = "b_7o8pvkaz";

    public static final String PAGE_VERIFY_VOICE_BID = "b_2zo66yoa";

    /**
     * Filled only from the page data's "mobile" entry in applyArguments. When it is non-empty, the
     * phone watcher skips its clear and send logic, the request omits the mobile parameter, and
     * verify and reset treat the number as usable.
     */
    private String mobileNumber;
    BaseEditText phoneEditText;
    BaseEditText codeEditText;
    BaseButton sendCodeButton;
    private BaseImageView clearPhoneView;
    BaseButton verifyButton;
    private BaseImageView clearCodeView;
    AlertDialog voiceTipDialog;
    private View tipAfterSendView;
    /**
     * Null when no countdown is in progress. The phone watcher uses isRunning on it so that
     * editing the number cannot re-enable sending during a countdown.
     */
    private YodaCountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a top-level fragment is retained, because Android rejects retaining a fragment
        // nested in another fragment.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_sms_voice, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With a zero delay the two calls still run after onViewCreated returns, so the view
        // fields stay null until then; that is why the other-type callback below checks them for
        // null. applyArguments must come after initViews because it uses phoneEditText.
        runDelayed(new Runnable() {
            @Override
            public void run() {
                initViews(view);
                applyArguments();
            }
        }, 0L);
        initOtherTypeEntry(view, R.id.yoda_sms_voice_choose_other_type, PAGE_CHOOSE_OTHER_TYPE_BID, new IEventCallback() {
            @Override
            public void onEvent() {
                if (phoneEditText != null) {
                    phoneEditText.clearFocus();
                }
                if (codeEditText != null) {
                    codeEditText.clearFocus();
                }
            }
        });
    }

    private void initViews(View rootView) {
        tipAfterSendView = rootView.findViewById(R.id.yoda_sms_voice_tip_after_send);
        clearPhoneView = (BaseImageView) rootView.findViewById(R.id.yoda_sms_voice_clear_phone);
        bindBid(clearPhoneView, "");
        phoneEditText = (BaseEditText) rootView.findViewById(R.id.yoda_sms_voice_editText_phone);
        // Caps the field at 11 characters, so a paste longer than that is cut before the watcher
        // validates it.
        phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        bindBid(phoneEditText, PAGE_PHONE_INPUT_BID);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With a number supplied by the page data, this branch is skipped and only the
                // verify state is refreshed. Example: typing a full valid number enables send
                // unless a countdown runs; deleting one digit makes it invalid and disables send.
                if (TextUtils.isEmpty(mobileNumber)) {
                    if (phoneEditText.getText().length() > 0) {
                        if (clearPhoneView.getVisibility() == View.GONE) {
                            clearPhoneView.setVisibility(View.VISIBLE);
                        }
                        if (Utils.isPhoneValid("86", phoneEditText.getText().toString())) {
                            // while the countdown is running, the send button stays disabled
                            if (countDownTimer == null || !countDownTimer.isRunning()) {
                                setSendEnabled(true);
                            }
                        } else {
                            if (sendCodeButton.isEnabled()) {
                                setSendEnabled(false);
                            }
                        }
                    } else {
                        // An empty field hides the clear button and always leaves send disabled.
                        clearPhoneView.setVisibility(View.GONE);
                        if (sendCodeButton.isEnabled()) {
                            setSendEnabled(false);
                        }
                    }
                }
                updateVerifyState();
            }
        });
        sendCodeButton = (BaseButton) rootView.findViewById(R.id.yoda_sms_voice_btn_send_code);
        sendCodeButton.setText(Utils.getString(R.string.yoda_voice_query_code));
        bindBid(sendCodeButton, PAGE_SEND_VOICE_BID);
        codeEditText = (BaseEditText) rootView.findViewById(R.id.yoda_sms_voice_editText_code);
        bindBid(codeEditText, PAGE_INPUT_VOICE_BID);
        codeEditText.setCursorVisible(true);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear-code button only while the field has text, then rechecks verify
                // because it depends on both fields.
                if (!TextUtils.isEmpty(s.toString())) {
                    clearCodeView.setVisibility(View.VISIBLE);
                } else {
                    clearCodeView.setVisibility(View.GONE);
                }
                updateVerifyState();
            }
        });
        // The code watcher above reads clearCodeView, which is only assigned here; nothing sets
        // the code text before this point, so the watcher cannot fire with a null view.
        clearCodeView = (BaseImageView) rootView.findViewById(R.id.yoda_sms_voice_clear_confirm_code);
        bindBid(clearCodeView, "");
        verifyButton = (BaseButton) rootView.findViewById(R.id.yoda_sms_voice_btn_verify);
        bindBid(verifyButton, PAGE_VERIFY_VOICE_BID);
        clearPhoneView.setOnClickListener(clickListener);
        sendCodeButton.setOnClickListener(clickListener);
        verifyButton.setOnClickListener(clickListener);
        clearCodeView.setOnClickListener(clickListener);
    }

    final void applyArguments() {
        // getArguments() is assumed non-null here. With no page info the method returns before
        // calling setSendEnabled, so the send button keeps its initial state.
        requestCode = getArguments().getString("request_code");
        if (pageInfo == null || pageInfo.result == null) return;
        Object mobile = pageInfo.result.data.get("mobile");
        if (mobile != null) {
            mobileNumber = mobile.toString();
        }
        if (!TextUtils.isEmpty(mobileNumber)) {
            // Setting the text fires the phone watcher. Because mobileNumber is already set, the
            // watcher only refreshes the verify state.
            phoneEditText.setText(mobileNumber);
            setSendEnabled(true);
        } else {
            updateVerifyState();
            setSendEnabled(false);
            phoneEditText.setEnabled(true);
            // Focus and keyboard wait 300 ms, giving the view time to attach before the keyboard
            // is shown.
            phoneEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    phoneEditText.requestFocus();
                    ViewUtil.showKeyboard(phoneEditText);
                }
            }, 300);
        }
    }

    /**
     * The send button does not request a code directly. It opens the tip dialog, and only that
     * dialog's confirm option calls requestVoiceCode.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.yoda_sms_voice_clear_phone) {
                phoneEditText.setText("");
            } else if (id == R.id.yoda_sms_voice_btn_send_code) {
                showVoiceTipDialog();
            } else if (id == R.id.yoda_sms_voice_clear_confirm_code) {
                codeEditText.setText("");
            } else if (id == R.id.yoda_sms_voice_btn_verify) {
                ViewUtil.hideKeyboard(verifyButton);
                verifyVoiceCode();
            }
        }
    };

    /**
     * Send is disabled before the request, so repeated taps cannot start a second request. It is
     * re-enabled by the countdown's end or by an error path. The mobile parameter is added only
     * for a typed number; a number from the page data is not sent.
     */
    final void requestVoiceCode() {
        if (isActivityFinishing()) return;
        showProgress();
        setSendEnabled(false);
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(mobileNumber)) {
            map.put("mobile", phoneEditText.getText().toString());
        }
        requestInfo(map, new YodaRequestListener());
    }

    /**
     * The verify button stays disabled until one of the onVerify callbacks re-enables it.
     * onVerifySuccess leaves it disabled.
     */
    final void verifyVoiceCode() {
        if (isActivityFinishing()) return;
        showProgress();
        setButtonEnabled(verifyButton, false);
        HashMap<String, String> map = new HashMap<>();
        map.put("voicecode", codeEditText.getText().toString());
        requestVerify(map, verifyListener);
    }

    /**
     * On success it shows a toast, starts the countdown and moves focus to the code field. The
     * keyboard opens 200 ms later. If the activity is finishing, only the default error message is
     * shown.
     */
    private class YodaRequestListener implements IRequestListener<YodaResult> {
        @Override
        public void onSuccess(String requestCode, @NonNull YodaResult responseBean) {
            hideProgress();
            if (!isActivityFinishing()) {
                Utils.showToast(getActivity(), R.string.yoda_sms_send_confirm_complete_tip);
                startCountDown();
                codeEditText.requestFocus();
                showTipAfterSend();
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtil.showKeyboard(codeEditText);
                    }
                }, 200L);
            } else {
                Utils.showToastMessage(getActivity(), Utils.getDefaultError().message);
            }
        }

        @Override
        public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
            hideProgress();
            // 统一处理操作失败的情况, return true意味着将error消费了
            boolean isConsume = handleError(requestCode, error, true);
            if (isConsume) {
                return;
            }
            // An unhandled error with its own requestCode means a further page must be passed
            // first. requestPageData loads it, and on a response it calls requestVoiceCode again.
            // Without one, sending is simply allowed again.
            if (!isActivityFinishing()) {
                if (!TextUtils.isEmpty(error.requestCode)) {
                    requestPageData(error.requestCode);
                } else {
                    setSendEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onReset(boolean reset) {
        // The phone text is cleared only when the field is enabled, so a number shown in a
        // disabled field survives a reset. Clearing both fields fires their watchers, which
        // disable verify.
        if (reset) {
            if (phoneEditText.isEnabled()) {
                phoneEditText.setText("");
            }
            codeEditText.setText("");
        }
    }

    @Override
    protected int getStyleType() {
        return 1;
    }

    @Override
    int getVerifyType() {
        return 40;
    }

    @Override
    String getPageCid() {
        return "c_c177hug3";
    }

    /**
     * Each of the three outcomes releases requestCode from Global after handling it. A response
     * retries the voice-code request, and a cancel re-enables sending. An error goes to
     * handleError and re-enables sending only if the error is not consumed. On error, progress is
     * hidden only when the activity is still alive.
     */
    private void requestPageData(final String pageName) {
        if (isActivityFinishing()) return;

        YodaResponseListener pageLoadListener = new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode, String extra) {
                hideProgress();
                if (!isActivityFinishing()) {
                    requestVoiceCode();
                }
                Global.release(requestCode);
            }

            @Override
            public void onCancel(String requestCode) {
                hideProgress();
                if (!isActivityFinishing()) {
                    setSendEnabled(true);
                }
                Global.release(requestCode);
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                if (!isActivityFinishing()) {
                    hideProgress();
                    // 统一处理操作失败的情况, return true意味着将error消费了
                    boolean isConsume = handleError(requestCode, error, true);
                    if (!isConsume) {
                        setSendEnabled(true);
                    }
                }
                Global.release(requestCode);
            }
        };

        CompatYodaPageDataCallback callback = new CompatYodaPageDataCallback(getActivity(), pageLoadListener);
        CompatPageDataCaller caller = new CompatPageDataCaller(getActivity(), callback);
        caller.call(pageName);
    }

    /**
     * Any existing timer is cancelled first, so only one countdown drives the button text. It
     * lasts 60000 ms and ticks every 1000 ms. Each tick passes a String that replaces the button
     * label, and the finish callback runs resetCountDown.
     */
    final void startCountDown() {
        setSendEnabled(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = YodaCountDownTimer.create(60000, 1000,
                new IEventParamCallback() {
                    @Override
                    public void onEventParam(Object param) {
                        sendCodeButton.setText((String) param);
                    }
                },
                new IEventCallback() {
                    @Override
                    public void onEvent() {
                        resetCountDown();
                    }
                });
        countDownTimer.start();
    }

    /**
     * Sending is re-enabled only when a number is usable: one from the page data or a typed valid
     * one. Nulling the timer makes the phone watcher treat the countdown as over.
     */
    final void resetCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (!isActivityFinishing()) {
            sendCodeButton.setText(Utils.getString(R.string.yoda_voice_query_code));
        }
        if (!TextUtils.isEmpty(mobileNumber) || Utils.isPhoneValid("86", phoneEditText.getText().toString())) {
            setSendEnabled(true);
        }
        countDownTimer = null;
    }

    /**
     * A timer that is not running is left in the field rather than cleared.
     */
    @Override
    void clearResources() {
        if (countDownTimer != null && countDownTimer.isRunning()) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is built lazily from getActivity() and this instance may be retained.
        // Dropping it here makes the next showVoiceTipDialog build it against the current
        // activity.
        if (voiceTipDialog != null) {
            voiceTipDialog.dismiss();
            voiceTipDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void onPathLoaded(String requestCode) {

    }

    /**
     * Progress is hidden and verify re-enabled, so the user can submit again.
     */
    @Override
    protected void onVerifyNext(String requestCode, int style, @Nullable Bundle extraParams) {
        hideProgress();
        setButtonEnabled(verifyButton, true);
    }

    @Override
    protected void onVerifyRedirect(String requestCode, int style, @Nullable Bundle extraParams) {
        hideProgress();
        setButtonEnabled(verifyButton, true);
    }

    /**
     * Only progress is hidden; the verify button stays disabled after a successful verification.
     */
    @Override
    protected void onVerifySuccess(String requestCode, String msg) {
        hideProgress();
    }

    @Override
    protected void onVerifyCancel(String requestCode) {
        hideProgress();
        setButtonEnabled(verifyButton, true);
    }

    @Override
    protected void onVerifyError(String requestCode, final com.meituan.android.yoda.retrofit.Error errorResult) {
        hideProgress();
        // An unconsumed error re-enables verify and then clears the code. Clearing fires the code
        // watcher, whose updateVerifyState sees empty code and disables verify again until a new
        // code is typed.
        boolean isConsume = handleError(requestCode, errorResult, true);
        if (isConsume) {
            return;
        }
        setButtonEnabled(verifyButton, true);
        codeEditText.setText("");
    }

    /**
     * Besides the enabled flag, the text color is changed too: dark when usable, light grey when
     * not.
     */
    private void setSendEnabled(boolean enabled) {
        if (enabled) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(Color.parseColor("#666666"));
        } else {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(Color.parseColor("#B6B6B6"));
        }
    }

    /**
     * Verify is enabled when there is a usable number (from the page data, or a typed valid one)
     * and the code is non-empty. Example: no page-data number, typed "123", code "4567" means the
     * number is invalid, so verify is disabled.
     */
    private void updateVerifyState() {
        if (!(TextUtils.isEmpty(mobileNumber) && !Utils.isPhoneValid("86", phoneEditText.getText().toString()))
                && !TextUtils.isEmpty(codeEditText.getText())) {
            setButtonEnabled(verifyButton, true);
        } else {
            setButtonEnabled(verifyButton, false);
        }
    }

    /**
     * The dialog is built once and reused on later taps. A title sits above two right-aligned
     * options. The first option only dismisses the dialog; the second dismisses it and requests
     * the voice code. Touches outside the dialog do not close it.
     */
    final void showVoiceTipDialog() {
        if (isActivityFinishing()) return;
        if (voiceTipDialog == null) {
            FragmentActivity activity = getActivity();
            int padding = (int) Utils.dp2px(20);
            LinearLayout titleLayout = new LinearLayout(activity);
            titleLayout.setOrientation(LinearLayout.VERTICAL);
            TextView titleTextView = new TextView(activity);
            titleTextView.setText(Utils.getString(R.string.yoda_voice_user_tips1));
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleTextView.setTextColor(Color.BLACK);
            titleTextView.setPadding(padding, padding, padding, padding);
            titleLayout.addView(titleTextView);
            // Half the padding is used for the options' vertical padding and the row's bottom
            // margin; for example, a 60 px padding gives 30 px.
            int rightPadding = padding >> 1;
            LinearLayout modeChoiceLayout = new LinearLayout(activity);
            modeChoiceLayout.setOrientation(LinearLayout.HORIZONTAL);

            TextView inconvenientTextView = (TextView) LayoutInflater.from(activity).inflate(R.layout.yoda_button_effective_other_confirm, null);
            inconvenientTextView.setTextColor(UIConfigEntrance.getInstance().getButtonTextColor());
            inconvenientTextView.setPadding(padding, rightPadding, padding, rightPadding);
            inconvenientTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            inconvenientTextView.setText(Utils.getString(R.string.yoda_voice_user_tips3_inconvenient));
            inconvenientTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    voiceTipDialog.dismiss();
                }
            });
            modeChoiceLayout.addView(inconvenientTextView);

            TextView convenientTextView = (TextView) LayoutInflater.from(activity).inflate(R.layout.yoda_button_effective_other_confirm, null);
            convenientTextView.setTextColor(UIConfigEntrance.getInstance().getButtonTextColor());
            convenientTextView.setPadding(padding, rightPadding, padding, rightPadding);
            convenientTextView.setText(Utils.getString(R.string.yoda_voice_user_tips2_convenient));
            convenientTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            convenientTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    voiceTipDialog.dismiss();
                    requestVoiceCode();
                }
            });
            modeChoiceLayout.addView(convenientTextView);

            LinearLayout.LayoutParams lls = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lls.gravity = Gravity.RIGHT;
            lls.bottomMargin = rightPadding;
            titleLayout.addView(modeChoiceLayout, lls);

            voiceTipDialog = new AlertDialog.Builder(activity).setView(titleLayout).create();
            voiceTipDialog.setCanceledOnTouchOutside(false);
        }
        voiceTipDialog.show();
    }

    /**
     * Called after a successful send; nothing here hides the tip again.
     */
    final void showTipAfterSend() {
        tipAfterSendView.setVisibility(View.VISIBLE);
    }
}
