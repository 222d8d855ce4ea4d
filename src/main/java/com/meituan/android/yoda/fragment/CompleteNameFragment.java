/*
 * Runs the page where the user completes a partly masked name. initViews wires the next button and
 * the input, then asks the server for a prompt. The prompt JSON is parsed into a Prompt, and its
 * name is split on runs of '*': the visible parts become fixed prefix and suffix text, and the
 * hidden length sets how many characters to type. Next, or a keyboard submit, sends the full
 * string as filledName through requestVerify, and the onVerify callbacks hide the progress and
 * decide whether the button is enabled again.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.meituan.android.yoda.widget.view.TextSuccessInputView;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 提交姓名片段
 */
public final class CompleteNameFragment extends BaseFragment {

    /**
     * Matches one or more consecutive '*', so a whole run of masked characters acts as one
     * separator when the prompt name is split.
     */
    private static final Pattern maskPattern = Pattern.compile("\\*+");

    BaseButton nextButton;

    TextSuccessInputView nameInputView;

    private TextView promptView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments Bundle, otherwise getArguments() returns
        // null and this line throws.
        requestCode = getArguments().getString("request_code");

        // Only a top-level fragment is retained across configuration changes, because Android
        // refuses to retain a nested fragment.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_completename, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    private void initViews(View v) {
        nextButton = (BaseButton) v.findViewById(R.id.yoda_cName_btn_next);
        bindBid(nextButton, "b_2zo66yoa");
        nextButton.setOnClickListener(v1 -> submitName());

        nameInputView = (TextSuccessInputView) v.findViewById(R.id.yoda_cn_textSuccessInputView);
        bindBid(nameInputView, "b_7t9qb9in");
        nameInputView.setInputType(1)
                .setAutoHideKeyboard(true)
                .setTextCallback(s -> Recorder.recordInput(nameInputView, s))
                .setStateCallback(o -> {
                    // The button is enabled only while the input reports valid content, and it
                    // then takes the focus so the user can confirm at once.
                    boolean isValid = o;
                    setButtonEnabled(nextButton, isValid);
                    if (isValid) {
                        nextButton.requestFocus();
                    }
                })
                .setSubmitCallback(() -> nextButton.performClick());

        initOtherTypeEntry(v, R.id.yoda_cn_choose_other_type, "b_eidl1in8", null);

        promptView = (TextView) v.findViewById(R.id.yoda_cn_textView2);
        requestPrompt();

        runDelayed(() -> nameInputView.requestFocus(), 200L);

    }

    private void requestPrompt() {
        final IRequestListener<YodaResult> listener = new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult response) {
                hideProgress();
                Prompt prompt;
                try {
                    // A response without a prompt entry throws here; the catch swallows it and
                    // control falls through to the error handling below, like a prompt with an
                    // empty name.
                    prompt = parsePrompt(response.data.get("prompt").toString());
                    if (prompt != null && !TextUtils.isEmpty(prompt.name)) {
                        promptView.setText(prompt.message);
                        showPromptName(prompt.name);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A server-reported error with status 0 goes to handleError; any other failure,
                // including an unparsable prompt, shows the generic network-error toast.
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

    private void showPromptName(String name) {
        // Example: "A**B" splits to ["A","B"], giving prefix A, suffix B and an input count of
        // 4-1-1=2. A leading mask such as "**B" splits to ["","B"] and takes this branch with an
        // empty prefix. An all-mask name splits to an empty array and leaves the input unchanged.
        String[] names = maskPattern.split(name);
        if (names.length > 1) {
            //两段
            nameInputView.setPrefixText(names[0])
                    .setSuffixText(names[1])
                    .setInputCount(name.length() - names[0].length() - names[1].length())
                    .relayout()
                    .showKeyboard();
        } else if (names.length > 0) {
            if (name.startsWith("*")) {
                nameInputView.setSuffixText(names[0])
                        .setInputCount(name.length() - names[0].length())
                        .relayout()
                        .showKeyboard();
            } else {
                // Trailing empty strings are dropped, so "AB**" splits to ["AB"], giving prefix AB
                // and an input count of 4-2=2.
                nameInputView.setPrefixText(names[0])
                        .setInputCount(name.length() - names[0].length())
                        .relayout()
                        .showKeyboard();
            }
        }
    }

    final void submitName() {
        // The button is disabled before the request, so a second tap cannot resend the name while
        // this one is pending.
        showProgress();
        setButtonEnabled(nextButton, false);
        HashMap<String, String> names = new HashMap<>();
        names.put("filledName", nameInputView.getFullStr());
        requestVerify(names, verifyListener);
    }

    @Override
    protected void onVerifyRedirect(final String requestTag, final int actionType, @Nullable final Bundle data) {
        // Redirect, next step and cancel re-enable the button; success only hides the progress and
        // leaves the button disabled.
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
    protected void onVerifyError(String requestCode, Error errorInfo) {
        hideProgress();
        // A failed check empties the input so the name is typed again; the button comes back only
        // when handleError returns false.
        nameInputView.clearInput();

        if (!handleError(requestCode, errorInfo, true)) {
            setButtonEnabled(nextButton, true);
        }
    }

    /**
     * On any Gson exception the raw text is saved to the error storage and null is returned, which
     * the caller treats like a missing name.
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
            StatisticsModel.ErrorStorage.getInstance().save(Utils.getString(R.string.yoda_complete_name_info_error), this, promptResult);
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onReset(boolean isLoading) {
        if (isLoading) {
            nameInputView.clearInput();
        }
    }

    @Override
    int getVerifyType() {
        return 100;
    }

    @Override
    protected void onPathLoaded(String code) {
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
        if (nameInputView != null) {
            nameInputView.hideKeyboard();
        }
        if (promptView != null) {
            nameInputView.hideKeyboard();
        }
    }
}
