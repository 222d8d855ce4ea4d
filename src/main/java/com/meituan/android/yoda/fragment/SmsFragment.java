/*
 * Runs a phone-and-code verification page. The user enters a mobile number and country code, or is
 * given them, requests a code, waits out a 60-second countdown and then submits the code. initData
 * reads page settings from pageInfo's result data and decides whether the number is preset,
 * whether a code is requested at once and what tip text exists. The two TextWatchers keep the
 * clear, send and verify buttons in step with the fields. sendCode and verifyCode pass parameter
 * maps to inherited request methods, and the listener or onVerify* callbacks undo the progress and
 * disabled states. Country choices arrive through the IActivityMessenger callbacks, which update
 * the code, the tip and the phone length limit.
 */
package com.meituan.android.yoda.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.CompatPageDataCaller;
import com.meituan.android.yoda.callbacks.CompatYodaPageDataCallback;
import com.meituan.android.yoda.callbacks.IActivityLifecycleController;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IActivityMessenger;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.util.YodaCountDownTimer;
import com.meituan.android.yoda.widget.drawable.ArrowDrawable;
import com.meituan.android.yoda.widget.tool.AdapterDialogBuilder;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;
import com.meituan.android.yoda.widget.view.BaseImageView;
import com.meituan.android.yoda.widget.view.BaseTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmsFragment extends BaseFragment implements IActivityMessenger {
    /**
     * Built lazily by showHelpDialog and reused on later calls. onDestroyView dismisses it and
     * sets it to null, so a new view builds a fresh dialog.
     */
    AlertDialog helpDialog;
    /**
     * When non-empty, the number comes from page data. The phone watcher then stops managing the
     * send button, and sendCode sends an empty mobile value instead of the field text.
     */
    @Nullable
    private String presetMobile;
    /**
     * Text for the cannot-get-code tip. When null or empty the tip is never shown, and initData
     * clears it for a preset number whose country code is not 86.
     */
    private String switchText;
    private BaseTextView cannotGetCodeTipView;
    /**
     * Set by the first sendCode and never reset. Until then showCannotGetCodeTip does nothing, so
     * picking +86 before any request does not reveal the tip.
     */
    private boolean codeRequested = false;
    private BaseTextView chooseCountryCodeView;
    private TextView countryCodeText;
    private BaseImageView clearPhoneButton;
    BaseEditText phoneEditText;
    BaseButton sendCodeButton;
    BaseEditText codeEditText;
    private BaseImageView clearCodeButton;
    BaseButton verifyButton;
    /**
     * Non-null while a countdown exists. The phone watcher checks isRunning so that typing during
     * a countdown does not re-enable the send button.
     */
    private YodaCountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retains the instance across configuration changes only when this fragment is not nested
        // inside another fragment.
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because initData writes into the views it finds and calls
        // updateVerifyButtonState, which reads them.
        initViews(view);
        initData();
        // The callback passed here clears focus from both input fields. When it runs is decided by
        // the inherited initOtherTypeEntry.
        initOtherTypeEntry(view, R.id.yoda_sms_voice_choose_other_type, "b_eidl1in8",
                () -> {
                    if (phoneEditText != null) {
                        phoneEditText.clearFocus();
                    }
                    if (codeEditText != null) {
                        codeEditText.clearFocus();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to the old view. It is dismissed and nulled here so that
        // showHelpDialog rebuilds it for the next view.
        if (helpDialog != null) {
            helpDialog.dismiss();
            helpDialog = null;
        }
        super.onDestroyView();
    }

    private void initViews(View view) {
        view.findViewById(R.id.yoda_sms_voice_choose_country_code_parent).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yoda_sms_voice_cuttingLine).setVisibility(View.VISIBLE);
        // The arrow is drawn reversed, with a 1.5 stroke width, in the arrow color from the UI
        // configuration.
        view.findViewById(R.id.yoda_sms_voice_right_arrow_view).
                setBackground(new ArrowDrawable().
                        setReversed().
                        setStrokeWidth(1.5f).
                        setColor(UIConfigEntrance.getInstance().getArrowColor()));
        chooseCountryCodeView = (BaseTextView) view.findViewById(R.id.yoda_sms_voice_choose_country_code);
        chooseCountryCodeView.setOnClickListener(clickListener);
        countryCodeText = (TextView) view.findViewById(R.id.yoda_sms_voice_country_code);
        clearPhoneButton = (BaseImageView) view.findViewById(R.id.yoda_sms_voice_clear_phone);
        phoneEditText = (BaseEditText) view.findViewById(R.id.yoda_sms_voice_editText_phone);
        bindBid(phoneEditText, "b_41qfrkzg");
        phoneEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The clear and send buttons are managed here only for a typed number. With a
                // preset number, initData and the countdown set the send button instead.
                if (TextUtils.isEmpty(presetMobile)) {
                    if (phoneEditText.getText().length() > 0) {
                        if (clearPhoneButton.getVisibility() == View.GONE) {
                            clearPhoneButton.setVisibility(View.VISIBLE);
                        }
                        // The code view holds text such as "+86". subSequence(1, length) drops the
                        // first character, giving "86" for the validity check, so the text must
                        // keep its leading character.
                        if (com.meituan.android.yoda.util.Utils.isPhoneValid(countryCodeText.getText().subSequence(1, countryCodeText.getText().length()).toString(), phoneEditText.getText().toString())) {
                            // A valid number does not re-enable sending while a countdown is
                            // running. For example, editing the number 20 seconds into the
                            // countdown leaves the button disabled.
                            if (countDownTimer == null || !countDownTimer.isRunning()) {
                                setSendButtonEnabled(true);
                            }
                        } else if (sendCodeButton.isEnabled()) {
                            setSendButtonEnabled(false);
                        }
                    } else {
                        clearPhoneButton.setVisibility(View.GONE);
                        if (sendCodeButton.isEnabled()) {
                            setSendButtonEnabled(false);
                        }
                    }
                }
                // The verify state is recomputed on every phone edit, whether or not the number is
                // preset.
                updateVerifyButtonState();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        sendCodeButton = (BaseButton) view.findViewById(R.id.yoda_sms_voice_btn_send_code);
        sendCodeButton.setText(R.string.yoda_sms_get_confirm_code);
        bindBid(sendCodeButton, "b_6c42l7x0");

        codeEditText = (BaseEditText) view.findViewById(R.id.yoda_sms_voice_editText_code);
        bindBid(codeEditText, "b_hxmpuuck");
        codeEditText.setCursorVisible(true);
        codeEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    clearCodeButton.setVisibility(View.VISIBLE);
                } else {
                    clearCodeButton.setVisibility(View.GONE);
                }
                // Both watchers call the same check, so the verify button reflects the phone and
                // code fields together.
                updateVerifyButtonState();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        clearCodeButton = (BaseImageView) view.findViewById(R.id.yoda_sms_voice_clear_confirm_code);
        verifyButton = (BaseButton) view.findViewById(R.id.yoda_sms_voice_btn_verify);
        bindBid(verifyButton, "b_2zo66yoa");
        cannotGetCodeTipView = (BaseTextView) view.findViewById(R.id.yoda_sms_voice_cannot_get_code_tip_textView);
        clearPhoneButton.setOnClickListener(clickListener);
        sendCodeButton.setOnClickListener(clickListener);
        verifyButton.setOnClickListener(clickListener);
        clearCodeButton.setOnClickListener(clickListener);
        cannotGetCodeTipView.setOnClickListener(clickListener);
    }

    /**
     * The && binds tighter than ||, so verify is disabled when (there is no preset number AND the
     * phone is invalid) OR the code is empty. For example, a preset number with code "1234"
     * enables it, and a typed invalid number disables it whatever the code.
     */
    private void updateVerifyButtonState() {
        //两种都满足情况下,才可以点击
        //presetMobile不空,code非空时可以 或者phone合法且code非空情况下才可以
        if (TextUtils.isEmpty(presetMobile)
                && !com.meituan.android.yoda.util.Utils.isPhoneValid(countryCodeText.getText().subSequence(1, countryCodeText.getText().length()).toString(), phoneEditText.getText().toString())
                || TextUtils.isEmpty(codeEditText.getText())) {
            setButtonEnabled(verifyButton, false);
        } else {
            setButtonEnabled(verifyButton, true);
        }
    }

    private void initData() {
        // requestCode is read before the pageInfo check, so it is set even when no page data
        // exists. The arguments bundle must be present at this point.
        requestCode = getArguments().getString("request_code");

        if (pageInfo == null) {
            return;
        }
        Map<String, Object> data = pageInfo.result.data;
        /**
         * 手机页面配置信息解析
         */
        boolean autoSend = false;
        // Each key is optional. An absent key leaves the layout's default text or the field's
        // initial value in place.
        Object obj = data.get("mobile");
        if (obj != null) {
            presetMobile = obj.toString();
        }
        obj = data.get("autoSend");
        if (obj != null) {
            // Boolean.parseBoolean gives true only for "true" in any letter case. After trimming,
            // " TRUE " becomes true, while "1" or "yes" becomes false.
            autoSend = Boolean.parseBoolean(obj.toString().trim());
        }
        Object newCountryCode = data.get("mobileInterCode");
        if (newCountryCode != null) {
            // The code is stored with a "+" prefix, so 86 becomes "+86". The subSequence(1)
            // checks, getCountryCodeDigits and the "+86" comparisons all rely on this form.
            countryCodeText.setText("+" + newCountryCode.toString());
        }

        Object country = data.get("country");
        if (country != null) {
            chooseCountryCodeView.setText(country.toString());
        }
        Object switchTextObj = data.get("switchText");
        if (switchTextObj != null) {
            switchText = switchTextObj.toString();
        }

        if (!TextUtils.isEmpty(presetMobile)) {
            /**
             *  手机号不空
             */
            phoneEditText.setText(presetMobile);
            // With a preset number, sending is allowed at once and the country choice is locked,
            // because the number is not typed.
            setSendButtonEnabled(true);
            chooseCountryCodeView.setEnabled(false);
            // For a preset number, a non-86 mobileInterCode such as "852" removes the tip text. A
            // code of "86" or no code keeps it.
            if (newCountryCode != null && !"86".equals(newCountryCode.toString())) {
                switchText = null;
            }
        } else {
            /**
             * 手机号空
             */
            if (newCountryCode != null) {
                // The length limit is applied only when the user types the number. For "86" the
                // field is capped at 11 characters.
                updatePhoneLengthFilter(newCountryCode.toString());
            }
            updateVerifyButtonState();
            // Sending stays disabled until the phone watcher sees a valid number.
            setSendButtonEnabled(false);
            phoneEditText.setEnabled(true);
            // Focus and the keyboard are requested 300 ms later rather than during view creation.
            phoneEditText.postDelayed(() -> {
                        phoneEditText.requestFocus();
                        ViewUtil.showKeyboard(phoneEditText);
                    }, 300L
            );
        }
        if (autoSend) {
            // sendCode sets codeRequested first, so the tip can appear straight after an automatic
            // request.
            sendCode();
            showCannotGetCodeTip();
        } else if (!TextUtils.isEmpty(presetMobile)) {
            setSendButtonEnabled(true);
        }
    }

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    private final View.OnClickListener clickListener = view -> {
        int id = view.getId();
        if (id == R.id.yoda_sms_voice_clear_phone) {
            // Clearing the number fires the phone watcher, which hides this button and disables
            // sending.
            phoneEditText.setText("");
        } else if (id == R.id.yoda_sms_voice_btn_send_code) {
            sendCode();
            showCannotGetCodeTip();
        } else if (id == R.id.yoda_sms_voice_clear_confirm_code) {
            // Clearing the code fires the code watcher, which hides this button and disables
            // verify.
            codeEditText.setText("");
        } else if (id == R.id.yoda_sms_voice_btn_verify) {
            ViewUtil.hideKeyboard(verifyButton);
            verifyCode();
        } else if (id == R.id.yoda_sms_voice_choose_country_code) {
            // The fragment is registered with the activity's lifecycle controller before the
            // regional page opens. clearResources unregisters it.
            registerLifecycleController();
            showRegionalChoice();
        } else if (id == R.id.yoda_sms_voice_cannot_get_code_tip_textView) {
            showHelpDialog();
        }
    };

    final void sendCode() {
        // The flag is set before the request, so the tip can show even if the request then fails.
        codeRequested = true;
        showProgress();
        // Sending stays disabled while the request runs. It is re-enabled by an unhandled error,
        // by a cancelled or failed page reload, or when the countdown ends.
        setSendButtonEnabled(false);
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile", TextUtils.isEmpty(presetMobile) ? phoneEditText.getText().toString() : "");
        // The country code is sent without its "+" prefix, for example "86".
        data.put("mobileInterCode", getCountryCodeDigits());
        IRequestListener<YodaResult> sendListener = new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult payload) {
                hideProgress();
                // On success a toast confirms the send, the countdown starts and the code field
                // takes focus, with the keyboard shown 200 ms later. If the activity is finishing,
                // only the default error message is shown.
                if (!isActivityFinishing()) {
                    com.meituan.android.yoda.util.Utils.showToast(getActivity(), R.string.yoda_sms_send_confirm_complete_tip);
                    startCountDown();
                    codeEditText.requestFocus();
                    runDelayed(() -> ViewUtil.showKeyboard(codeEditText), 200L);
                    return;
                }
                com.meituan.android.yoda.util.Utils.showToastMessage(getActivity(), com.meituan.android.yoda.util.Utils.getDefaultError().message);
            }

            @Override
            public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error e) {
                hideProgress();
                // When the inherited handleError reports it has dealt with the error, nothing more
                // is done here.
                if (handleError(requestCode, e, true)) {
                    return;
                }
                if (!isActivityFinishing()) {
                    // An error that carries its own request code triggers a page-data reload for
                    // that code. A successful reload calls sendCode again. Otherwise sending is
                    // simply re-enabled.
                    if (!TextUtils.isEmpty(e.requestCode)) {
                        loadPageData(e.requestCode);
                    } else {
                        setSendButtonEnabled(true);
                    }
                }
            }
        };
        requestInfo(data, sendListener);
    }

    final void verifyCode() {
        showProgress();
        // Verify stays disabled until one of the onVerify callbacks re-enables it, which stops the
        // same code being submitted twice.
        setButtonEnabled(verifyButton, false);
        HashMap<String, String> data = new HashMap<>();
        data.put("smscode", codeEditText.getText().toString());
        data.put("mobileInterCode", getCountryCodeDigits());
        requestVerify(data, verifyListener);
    }

    protected void onVerifyRedirect(String requestCode, int errorCode, @Nullable Bundle data) {
        hideProgress();
        setButtonEnabled(verifyButton, true);
    }

    protected void onVerifyNext(String requestCode, int errorCode, @Nullable Bundle data) {
        hideProgress();
        setButtonEnabled(verifyButton, true);
    }

    protected void onVerifySuccess(String requestCode, String result) {
        // On success only the progress is hidden, so the verify button stays disabled.
        hideProgress();
    }

    protected void onVerifyCancel(String requestCode) {
        hideProgress();
        setButtonEnabled(verifyButton, true);
    }

    protected void onVerifyError(String requestCode, com.meituan.android.yoda.retrofit.Error e) {
        hideProgress();
        // For an unhandled error verify is re-enabled, but then clearing the code fires the code
        // watcher. Because the code is now empty, verify ends up disabled again until a new code
        // is typed.
        if (!handleError(requestCode, e, true)) {
            setButtonEnabled(verifyButton, true);
            codeEditText.setText("");
        }
    }

    /**
     * Fetches fresh page data for the given request code, then either retries sending or
     * re-enables it.
     */
    final void loadPageData(String requestCode) {
        if (isActivityFinishing()) {
            return;
        }
        CompatYodaPageDataCallback callback = new CompatYodaPageDataCallback(getActivity(), new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode, String result) {
                hideProgress();
                if (!isActivityFinishing()) {
                    // New page data arrived, so the code request is retried with the current field
                    // values.
                    sendCode();
                }
                // The request code is released on every outcome: response, cancel and error.
                Global.release(requestCode);
            }

            @Override
            public void onCancel(String requestCode) {
                hideProgress();
                if (!isActivityFinishing()) {
                    setSendButtonEnabled(true);
                }
                Global.release(requestCode);
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error e) {
                hideProgress();
                if (!handleError(requestCode, e, true) && !isActivityFinishing()) {
                    setSendButtonEnabled(true);
                }
                Global.release(requestCode);
            }
        });
        CompatPageDataCaller pageDataCaller = new CompatPageDataCaller(getActivity(), callback);
        pageDataCaller.request(requestCode);
    }

    final void showCannotGetCodeTip() {
        // The tip shows only after a code was requested, when tip text exists and the tip is not
        // already visible.
        if (!codeRequested || TextUtils.isEmpty(switchText) || cannotGetCodeTipView.getVisibility() == View.VISIBLE) {
            return;
        }
        // The tip is limited to the +86 country code, compared against the displayed text
        // including the plus sign.
        if (!"+86".equals(countryCodeText.getText())) {
            return;
        }
        // Text and color are set only the first time, and later calls only change visibility. The
        // tip color is applied only when a non-default style is configured.
        if (cannotGetCodeTipView.getText().length() == 0) {
            cannotGetCodeTipView.setText(switchText);
            if (!UIConfigEntrance.getInstance().isDefaultStyle()) {
                cannotGetCodeTipView.setTextColor(UIConfigEntrance.getInstance().getTipTextColor());
            }
        }
        cannotGetCodeTipView.setVisibility(View.VISIBLE);
        return;
    }

    private void hideCannotGetCodeTip() {
        // Does nothing when there is no tip text or the tip is already hidden.
        if (TextUtils.isEmpty(switchText) || cannotGetCodeTipView.getVisibility() != View.VISIBLE) {
            return;
        }
        cannotGetCodeTipView.setVisibility(View.GONE);
    }

    final void startCountDown() {
        setSendButtonEnabled(false);
        // Any earlier timer is cancelled before a new one is created, so only one countdown ever
        // writes to the button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs for 60 * 1000 = 60000 ms with 1000 ms ticks. Each tick writes its value into the
        // send button, and the end calls onCountDownFinish.
        countDownTimer = YodaCountDownTimer.create(60 * 1000, 1000, value -> sendCodeButton.setText(value), () -> onCountDownFinish());
        countDownTimer.start();
    }

    /**
     * Restores the button label only if the activity is still running. Sending is re-enabled
     * either way, and the timer is nulled so the phone watcher may enable sending again.
     */
    final void onCountDownFinish() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (!isActivityFinishing()) {
            sendCodeButton.setText(com.meituan.android.yoda.util.Utils.getString(R.string.yoda_sms_get_confirm_code));
        }
        setSendButtonEnabled(true);
        countDownTimer = null;
    }

    /**
     * The dialog is built once per view and reused. Item 0 switches to manual help, item 1 opens the SMS
     * help page.
     */
    final void showHelpDialog() {
        if (helpDialog == null) {
            helpDialog = AdapterDialogBuilder
                    .create(getActivity())
                    .setItems(new String[]{com.meituan.android.yoda.util.Utils.getString(R.string.yoda_sms_phone_num_is_in_use),
                                    getResources().getString(R.string.yoda_sms_phone_num_is_deprecated)},
                            (DialogInterface dialog, int which) -> {
                                // Item 0 is the first string in the array and item 1 the second.
                                // Both close the dialog before acting.
                                switch (which) {
                                    case 0:
                                        helpDialog.dismiss();
                                        requestManualHelp();
                                        break;

                                    case 1:
                                        helpDialog.dismiss();
                                        openSmsHelp();
                                        break;

                                    default:
                                        break;
                                }
                            })
                    .setTitle(com.meituan.android.yoda.util.Utils.getString(R.string.yoda_sms_cant_receive_code))
                    .addButton(getResources().getString(R.string.yoda_sms_dialog_negative_button),
                            v -> helpDialog.dismiss())
                    .build();
        }
        helpDialog.show();
        // The dialog is passed to the behavior Recorder each time it is shown, not only when it is
        // built.
        Recorder.recordDialog(helpDialog);
    }

    /**
     * Opens the regional-choice page in a SimpleWebViewFragment.
     */
    final void showRegionalChoice() {
        registerLifecycleController();
        Bundle bundle = new Bundle();
        bundle.putString("wenview_url", "http://verify.example/sms/regionalChoice.html");
        SimpleWebViewFragment simpleWebViewFragment = new SimpleWebViewFragment();
        simpleWebViewFragment.setArguments(bundle);
        //通过内部Fragment实现
        getChildFragmentManager().beginTransaction().replace(R.id.container, simpleWebViewFragment).addToBackStack((String) null)
                .commitAllowingStateLoss();
    }

    final void requestManualHelp() {
        if (verifyNavigator != null) {
            // Looks up the verify group that matches a single factor value. A negative index means
            // there is no such group, and nothing happens.
            ArrayList<Integer> validFactors = new ArrayList<>(1);
            validFactors.add(40);
            int factorIndex = pageInfo.verifyGroups.indexOfGroup(validFactors);
            if (factorIndex < 0) {
                return;
            }
            verifyNavigator.switchType(requestCode, factorIndex, null);
        }
    }

    final void openSmsHelp() {
        if (verifyNavigator != null) {
            Bundle bundle = new Bundle();
            bundle.putString("wenview_url", "http://verify.example/sms/smsHelp.html");
            // Asks the navigator to open a page of the given numeric type, passing the URL in the
            // bundle under the key shown.
            verifyNavigator.openPage(requestCode, 2147483644, bundle);
        }
    }

    /**
     * Button state and text color always change together: #666666 when enabled and the lighter
     * #B6B6B6 when disabled.
     */
    private void setSendButtonEnabled(boolean enabled) {
        if (enabled) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(Color.parseColor("#666666"));
        } else {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(Color.parseColor("#B6B6B6"));
        }
    }

    @Override
    int getVerifyType() {
        return 4;
    }

    @Override
    protected int getStyleType() {
        return 1;
    }

    @Override
    protected void onReset(boolean reset) {
        // On reset the code is always cleared. The number is cleared only when its field is
        // enabled.
        if (reset) {
            if (phoneEditText.isEnabled()) {
                phoneEditText.setText("");
            }
            codeEditText.setText("");
        }
    }

    @Override
    public void onPageRefresh() {

    }

    @Override
    public void onCountrySelected(String[] countryCodes) {
        // Element 0 is the country name and element 1 the prefixed code such as "+86", so the
        // array must have at least two entries.
        chooseCountryCodeView.setText(countryCodes[0]);
        countryCodeText.setText(countryCodes[1]);
        // The tip is shown or hidden only when the phone field is enabled.
        if (phoneEditText.isEnabled()) {
            if ("+86".equals(countryCodes[1])) {
                showCannotGetCodeTip();
            } else {
                hideCannotGetCodeTip();
            }
        }
        // The length limit follows the newly chosen code: 11 for "+86", otherwise no limit.
        updatePhoneLengthFilter(countryCodes[1]);
    }

    @Override
    public void onCountryInfo(JSONObject jo) {
        if (jo != null) {
            try {
                // Both keys are read before any view is changed. If either key is missing,
                // getString throws a JSONException that is caught and printed, and the views stay
                // as they were.
                String country = jo.getString("name");
                String countryCode = jo.getString("code");
                chooseCountryCodeView.setText(country);
                countryCodeText.setText(countryCode);
                if (phoneEditText.isEnabled()) {
                    if ("+86".equals(countryCode)) {
                        showCannotGetCodeTip();
                    } else {
                        hideCannotGetCodeTip();
                    }
                }
                updatePhoneLengthFilter(countryCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updatePhoneLengthFilter(String countryCode) {
        if (countryCode == null) {
            return;
        }
        // A leading "+" is removed before comparing. Both "+86" and "86" give an 11-character
        // limit, and any other code such as "+852" gives Integer.MAX_VALUE, which means no
        // practical limit.
        phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                "86".equals(countryCode.startsWith("+") ? countryCode.substring(1) : countryCode) ? 11 : Integer.MAX_VALUE
        )});
    }

    @Override
    public void onCodeChanged(String countryCode) {
    }

    @Override
    public void onIndexSelected(int index) {
    }

    final void registerLifecycleController() {
        if (getActivity() instanceof IActivityLifecycleController) {
            ((IActivityLifecycleController) getActivity()).register(this);
        }
    }

    private void unregisterLifecycleController() {
        if (getActivity() instanceof IActivityLifecycleController) {
            ((IActivityLifecycleController) getActivity()).unregister(this);
        }
    }

    /**
     * Returns the displayed code without a leading "+", so "+86" becomes "86". Text without a plus
     * is returned unchanged.
     */
    private String getCountryCodeDigits() {
        String countryCode = countryCodeText.getText().toString();
        if (countryCode.startsWith("+")) {
            countryCode = countryCode.substring(1);
        }
        return countryCode;
    }

    @Override
    protected void onPathLoaded(String path) {
    }

    @Override
    String getPageCid() {
        return "c_iw8mjqjd";
    }

    @Override
    void clearResources() {
        // Only a running timer needs cancelling here. A finished one has already been nulled by
        // onCountDownFinish.
        if (countDownTimer != null && countDownTimer.isRunning()) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Undoes the registration made before opening the regional-choice page.
        unregisterLifecycleController();
        // The null checks let this run even if initViews never assigned the buttons.
        if (sendCodeButton != null) {
            sendCodeButton.setOnClickListener(null);
        }
        if (verifyButton != null) {
            verifyButton.setOnClickListener(null);
        }
    }
}
