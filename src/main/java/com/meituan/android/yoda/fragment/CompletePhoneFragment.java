/*
 * Runs the page where the user completes a partly masked phone number. initViews wires the next
 * button and the digit input, then requests a prompt. The prompt's mobile field is split on runs
 * of '*' into fixed left and right text, and the number of hidden digits sets the input length.
 * Next, or finishing the input, sends the full string as filledMobile through requestVerify, and
 * the onVerify callbacks control the progress indicator and the button.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 提交手机号片段
 */
public final class CompletePhoneFragment extends BaseFragment {

    /**
     * One or more consecutive '*' count as a single separator, so "138****5678" splits into
     * exactly two visible parts.
     */
    private static final Pattern maskPattern = Pattern.compile("\\*+");

    BaseButton nextButton;

    TextInputView phoneInputView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires an arguments Bundle; without one getArguments() is null and creation throws.
        requestCode = getArguments().getString("request_code");

        // Retaining is requested only when there is no parent fragment, since nested fragments
        // cannot be retained.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_completephone, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View v) {
        nextButton = (BaseButton) v.findViewById(R.id.yoda_cPhone_btn_next);
        bindBid(nextButton, "b_2zo66yoa");
        nextButton.setOnClickListener(v1 -> submitPhone());

        phoneInputView = (TextInputView) v.findViewById(R.id.yoda_cp_textInputView);
        bindBid(phoneInputView, "b_7t9qb9in");
        phoneInputView.setInputType(2)
                .setInputCallback(s -> Recorder.recordInput(phoneInputView, s))
                .setAutoHide(true)
                .setCompleteCallback(o -> {
                    // The complete callback's flag enables the button only for a valid entry and
                    // then moves the focus to it.
                    boolean isValid = o;
                    setButtonEnabled(nextButton, isValid);
                    if (isValid) {
                        nextButton.requestFocus();
                    }
                })
                .setFinishCallback(() -> nextButton.performClick());

        initOtherTypeEntry(v, R.id.yoda_cp_choose_other_type, "b_eidl1in8", null);

        requestPrompt();

        runDelayed(() -> phoneInputView.requestFocus(), 200L);
    }

    private void requestPrompt() {
        final IRequestListener<YodaResult> listener = new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult response) {
                hideProgress();
                Prompt prompt;
                try {
                    // Only the mobile field has to be non-empty here. A missing prompt entry
                    // throws and is caught, then falls through to the error branch below.
                    prompt = parsePrompt(response.data.get("prompt").toString());
                    if (prompt != null && !TextUtils.isEmpty(prompt.mobile)) {
                        showPromptPhone(prompt.mobile);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Status 0 with an error object goes to handleError; every other unusable response
                // shows the network-error toast.
                if (response.status == 0 && response.error != null) {
                    handleError(requestCode, response.error, false);
                } else {
                    Utils.showToast(getActivity(), R.string.yoda_error_net);
                }
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                hideProgress();
                handleError(requestCode, error, false);
            }
        };
        requestInfo(null, listener);
    }

    private void showPromptPhone(String phone) {
        // Example: "138****5678" splits to ["138","5678"], giving left 138, right 5678 and an
        // input length of 11-3-4=4. A number made only of '*' splits to an empty array, so nothing
        // is set.
        String[] phones = maskPattern.split(phone);
        if (phones.length > 1) {
            //两段
            phoneInputView.setLeftText(phones[0])
                    .setRightText(phones[1])
                    .setInputLength(phone.length() - phones[0].length() - phones[1].length())
                    .refresh()
                    .requestFocusOnShow();
        } else if (phones.length > 0) {
            if (phone.startsWith("*")) {
                phoneInputView.setRightText(phones[0])
                        .setInputLength(phone.length() - phones[0].length())
                        .refresh()
                        .requestFocusOnShow();
            } else {
                // "138****" splits to ["138"] because trailing empty strings are dropped, leaving
                // an input length of 7-3=4 after the left text.
                phoneInputView.setLeftText(phones[0])
                        .setInputLength(phone.length() - phones[0].length())
                        .refresh()
                        .requestFocusOnShow();
            }
        }
    }

    final void submitPhone() {
        // Disabling the button before the request keeps a repeated tap from sending the number
        // twice.
        showProgress();
        setButtonEnabled(nextButton, false);
        HashMap<String, String> name = new HashMap<>();
        name.put("filledMobile", phoneInputView.getFullStr());
        requestVerify(name, verifyListener);
    }

    @Override
    protected void onVerifyRedirect(final String requestTag, final int actionType, @Nullable final Bundle data) {
        // Redirect, next and cancel all re-enable the button; onVerifySuccess leaves it disabled.
        hideProgress();
        setButtonEnabled(nextButton, true);
    }

    @Override
    protected void onVerifyNext(String requestTag, int actionType, @Nullable Bundle data) {
        hideProgress();
        setButtonEnabled(nextButton, true);
    }

    @Override
    protected void onVerifySuccess(String requestTag, String result) {
        hideProgress();
    }

    @Override
    protected int getStyleType() {
        return 0;
    }

    @Override
    protected void onVerifyCancel(String requestTag) {
        hideProgress();
        setButtonEnabled(nextButton, true);
    }

    @Override
    protected void onPathLoaded(String code) {

    }

    @Override
    protected void onVerifyError(String requestCode, Error errorInfo) {
        hideProgress();
        // The typed digits are kept on error, and the button is re-enabled only when handleError
        // returns false.
        if (!handleError(requestCode, errorInfo, true)) {
            setButtonEnabled(nextButton, true);
        }
    }

    /**
     * A Gson failure is logged to the error storage with the raw text, and null makes the caller
     * fall back to its error handling.
     */
    private Prompt parsePrompt(String promptResult) {
        Prompt result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(
                    promptResult,
                    new TypeToken<Prompt>() {}.getType()
            );
        } catch (Exception e) {
            StatisticsModel.ErrorStorage.getInstance().save(Utils.getString(R.string.yodas_complete_phone_tips2), this, promptResult);
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onReset(boolean isLoading) {
        // The digits are cleared only for a reset that comes with isLoading true.
        if (isLoading) {
            phoneInputView.clear();
        }
    }

    @Override
    int getVerifyType() {
        return 87;
    }

    @Override
    String getPageCid() {
        return "c_03dwpoxt";
    }

    @Override
    void clearResources() {
        if (nextButton != null) {
            nextButton.setOnClickListener(null);
        }
        if (phoneInputView != null) {
            phoneInputView.finishInput();
        }
    }
}
