/*
 * Collects a birthday typed as text and submits it for verification. onViewCreated wires up the
 * field, the clear button, the next button and the other-type entry, then requests page info; on
 * success it focuses the field and opens the keyboard. Each edit runs updateViewState, which shows
 * the clear button for non-empty text and enables next only at exactly 8 characters.
 * submitBirthday shows progress, locks the input and sends the text as "birthday"; the verify
 * callbacks hide progress, and all except success unlock the input.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;

import java.util.HashMap;

public class CompleteBirthdayFragment extends BaseFragment {
    BaseEditText birthdayEditText;
    private BaseButton nextButton;
    /**
     * True between setInputEnabled(false) and setInputEnabled(true); while set, updateViewState
     * returns early so text changes cannot re-enable the next button during a request.
     */
    private boolean inputDisabled = false;
    private View clearButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_completebirthday, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadInitialData();
    }

    private void initViews(View view) {
        birthdayEditText = (BaseEditText) view.findViewById(R.id.yoda_completebirthday_editText);
        bindBid(birthdayEditText, "b_e6zw369p");
        clearButton = view.findViewById(R.id.yoda_completebirthday_clear_phone);
        // Only afterTextChanged does work, so the view state is recomputed once per edit from the
        // final text.
        birthdayEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateViewState();
            }
        });
        // Setting empty text fires the watcher, which hides the clear button and disables next.
        clearButton.setOnClickListener(view1 -> birthdayEditText.setText(""));

        nextButton = (BaseButton) view.findViewById(R.id.yoda_completebirthday_verify_next);
        nextButton.setOnClickListener(view1 -> submitBirthday());
        bindBid(nextButton, "b_2zo66yoa");

        // The other-type callback drops focus from the field; the null check covers a call before
        // initViews has assigned it.
        initOtherTypeEntry(view, R.id.yoda_completebirthday_choose_other_type, "b_eidl1in8", () -> {
            if (birthdayEditText != null) {
                birthdayEditText.clearFocus();
            }
        });
    }

    private void loadInitialData() {
        // The info request is sent with null parameters and its result data is not read; success
        // only triggers the delayed keyboard, and failure goes to handleError with false.
        requestInfo(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String url, @NonNull YodaResult data) {
                // Open the keyboard on the input after a short delay
                runDelayed(() -> {
                    birthdayEditText.requestFocus();
                    ViewUtil.showKeyboard(birthdayEditText);
                }, 300L);
            }

            @Override
            public void onError(String url, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                handleError(url, error, false);
            }
        });
    }

    final void submitBirthday() {
        showProgress();
        // Locking first disables the button and sets inputDisabled, so no second submit can start
        // while the request is in flight.
        setInputEnabled(false);

        HashMap<String, String> params = new HashMap<>();
        // The text goes out as typed; the only check is the 8-character length gate in
        // updateViewState.
        params.put("birthday", birthdayEditText.getText().toString());
        requestVerify(params, verifyListener);
    }

    @Override
    protected void onVerifyRedirect(String flowToken, int requestCode, @Nullable Bundle extras) {
        hideProgress();
        setInputEnabled(true);
    }

    @Override
    protected void onVerifyNext(String flowToken, int requestCode, @Nullable Bundle extras) {
        hideProgress();
        setInputEnabled(true);
    }

    @Override
    protected void onVerifySuccess(String url, String response) {
        // Success hides progress but leaves the input locked.
        hideProgress();
    }

    @Override
    protected void onVerifyCancel(String url) {
        hideProgress();
        setInputEnabled(true);
    }

    @Override
    protected void onVerifyError(String url, @NonNull com.meituan.android.yoda.retrofit.Error error) {
        hideProgress();
        // The field is unlocked and emptied only when handleError(url, error, true) returns false; otherwise
        // it stays disabled.
        if (!handleError(url, error, true)) {
            setInputEnabled(true);
            birthdayEditText.setText("");
        }
    }

    private void updateViewState() {
        if (inputDisabled) {
            return;
        }

        if (birthdayEditText.getText().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }

        // An exact match is required: 7 or 9 characters both leave next disabled.
        if (birthdayEditText.getText().length() == 8) {
            setButtonEnabled(nextButton, true);
        } else {
            setButtonEnabled(nextButton, false);
        }
    }

    private void setInputEnabled(boolean enabled) {
        // The flag is set before the widgets change so any watcher callback sees the new state.
        inputDisabled = !enabled;
        setButtonEnabled(nextButton, enabled);
        birthdayEditText.setEnabled(enabled);
    }

    @Override
    protected void onReset(boolean requested) {
        // The text is cleared only for a requested reset; otherwise the entry stays.
        if (requested) {
            birthdayEditText.setText("");
        }
    }

    @Override
    protected void onPathLoaded(String key) {
        // Do nothing
    }

    @Override
    int getVerifyType() {
        return 89;
    }

    @Override
    protected int getStyleType() {
        return 0;
    }

    @Override
    void clearResources() {
    }

    @Override
    String getPageCid() {
        return "c_9wa9xv1c";
    }

}
