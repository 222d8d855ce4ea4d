/*
 * Runs a six-digit masked password step. The input view enables the next button only once every
 * digit is entered, and submitPassword sends the entered string under "payhash" through
 * requestVerify. Outcomes return through the onVerify* overrides, which hide progress and either
 * re-enable the button or, for errors the base handleError does not consume, clear the input and
 * refocus it. clearResources detaches the click listener and ends input.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;

public final class PwdFragment extends BaseFragment {
    private static final int PWD_LENGTH = 6;
    TextInputView pwdInput;
    BaseButton nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present and carry "request_code"; otherwise getString cannot be
        // reached.
        requestCode = getArguments().getString("request_code");
        // Only a top-level fragment is retained, because Android rejects setRetainInstance on
        // nested fragments.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_pwd, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        nextButton = (BaseButton) rootView.findViewById(R.id.yoda_pwd_btn_next);
        bindBid(nextButton, "b_2zo66yoa");
        nextButton.setOnClickListener(v -> submitPassword());
        pwdInput = (TextInputView) rootView.findViewById(R.id.yoda_pwd_textInputView);
        bindBid(pwdInput, "b_ydwuc8q0");
        // The completion callback receives whether all six digits are filled, and the button's
        // enabled state follows it.
        pwdInput.setInputLength(PWD_LENGTH).setMaskAll().refresh().requestFocusOnShow().setAutoHide(true).setCompleteCallback(result -> {
            Boolean isAllInputFinished = result;
            setButtonEnabled(nextButton, isAllInputFinished);
            if (isAllInputFinished) {
                nextButton.requestFocus();
            }
        }).setInputCallback(b -> Recorder.recordInput(pwdInput, b));

        initOtherTypeEntry(rootView, R.id.yoda_pwd_choose_other_type, "b_eidl1in8", null);

        // Focus is requested again 200 ms after the view is created, in addition to
        // requestFocusOnShow.
        runDelayed(() -> pwdInput.requestFocus(), 200L);
    }

    final void submitPassword() {
        showProgress();
        // The button stays disabled until a verify callback re-enables it or the input is reset.
        setButtonEnabled(nextButton, false);
        HashMap<String, String> params = new HashMap<>();
        // The value sent is whatever getFullStr returns for the input.
        params.put("payhash", pwdInput.getFullStr());
        requestVerify(params, verifyListener);
    }

    @Override
    protected void onVerifyNext(@NonNull String requestCode, int action, @Nullable Bundle metaCode) {
        hideProgress();
        setButtonEnabled(nextButton, true);
    }

    @Override
    protected void onVerifyRedirect(@NonNull String requestCode, int action, @Nullable Bundle metaCode) {
        hideProgress();
        setButtonEnabled(nextButton, true);
    }

    @Override
    protected void onVerifySuccess(@NonNull String requestCode, String result) {
        // Success only hides progress; the button stays disabled.
        hideProgress();
    }

    @Override
    protected void onVerifyCancel(@NonNull String requestCode) {
        hideProgress();
        setButtonEnabled(nextButton, true);
    }

    protected void onSubmitCancel(@NonNull String requestCode) {

    }

    @Override
    protected void onVerifyError(@NonNull String requestCode, @NonNull Error error) {
        hideProgress();
        // If the base handleError returns false, the input is cleared, the button disabled and
        // focus returned for another try.
        if (!handleError(requestCode, error, true)) {
            setButtonEnabled(nextButton, false);
            resetInput();
            pwdInput.requestFocus();
        }
    }

    private void resetInput() {
        pwdInput.clear();
        setButtonEnabled(nextButton, false);
    }

    @Override
    protected void onReset(boolean show) {
        // Input is cleared only when the reset is for showing the fragment.
        if (show) {
            pwdInput.clear();
        }
    }

    @Override
    void clearResources() {
        // Null checks cover teardown before onViewCreated has bound the views.
        if (nextButton != null) {
            nextButton.setOnClickListener(null);
        }
        if (pwdInput != null) {
            pwdInput.finishInput();
        }
    }

    @Override
    protected int getStyleType() {
        return 0;
    }

    @Override
    int getVerifyType() {
        // Verify type code used by the base fragment.
        return 18;
    }

    @Override
    String getPageCid() {
        return "c_gw10k5yb";
    }
}
