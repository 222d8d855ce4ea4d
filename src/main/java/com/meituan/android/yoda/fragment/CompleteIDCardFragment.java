/*
 * Collects a six-cell text entry and submits it as the "identity" verify parameter. initViews
 * configures the TextInputView, then loadPrompt shows progress and requests info, filling the tip
 * text from the returned prompt name with part of it coloured red. When the input's complete
 * callback reports true, a click statistic is written, progress is shown and the full string is
 * sent through requestVerify with verifyListener. Every verify callback hides progress; the error
 * path also clears the input, and clearResources finishes input.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;
import java.util.Map;

public class CompleteIDCardFragment extends BaseFragment {

    private BaseTextView tipsText;
    /**
     * Package-private; every input, completion and clearing step in this class goes through it.
     */
    TextInputView idInput;//id输入框


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_complete_idcard_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        tipsText = (BaseTextView) view.findViewById(R.id.tv_complete_id_tips);
        idInput = (TextInputView) view.findViewById(R.id.text_input_enter_id);

        // Sizes are given in dp and converted to pixels with Utils.dp2px before being set; the
        // setters chain, so the whole configuration is one expression.
        idInput.setFrameColor(Color.parseColor("#999999"))
                .setFilledColor(Color.parseColor("#000000"))
                .setStrokeWidth(Utils.dp2px(0.5f))
                .setGroupSpacing(Utils.dp2px(11f))
                .setCellWidth(Utils.dp2px(37f))
                .setTextSize(Utils.dp2px(27f))
                .setStyle(1)
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .setInputCallback(s -> {
                    // Each change is passed to Recorder.recordInput together with the current
                    // text.
                    Recorder.recordInput(idInput, s);
                })
                .setAutoHide(true)
                .requestFocusOnShow()
                .setCompleteCallback(s -> {
                    // Submission runs only when the callback value is true.
                    if (s) {
                        //inputComplete
                        Statistics.getChannel("techportal").writeModelClick(AppUtil.generatePageInfoKey(this), "b_techportal_yz44ewby_mc", null, "c_techportal_ncwddppu");

                        // Progress opened here is closed by hideProgress in whichever verify
                        // callback fires.
                        showProgress();
                        Log.d(TAG, "inputComplete: ");
                        // Focus is dropped before the request so the keyboard can hide while
                        // verifying.
                        idInput.clearFocus();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("identity", idInput.getFullStr());

                        requestVerify(params, verifyListener);
                    }
                })
                .setFinishCallback(() -> Log.d(TAG, "keyEnter: "));

        // The cell count is set after the callbacks are attached.
        idInput.setInputLength(6);

        // Called last so tipsText is already bound when the prompt arrives.
        loadPrompt();
    }

    private void loadPrompt() {
        // Paired with hideProgress() in both callbacks below, so each path closes what this opens.
        showProgress();
        requestInfo(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String url, @NonNull YodaResult data) {
                hideProgress();
                try {
                    // Any failure here, such as a null data map or a wrong cast, is caught and
                    // ignored, so the tip keeps its layout text.
                    Map result = (Map) data.data.get("prompt");
                    if (result != null) {
                        String name = (String) result.get("name");
                        if (!TextUtils.isEmpty(name)) {
                            String tipsStr = String.format(Utils.getString(R.string.yoda_complete_id_verify_tips), name);
                            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(tipsStr);
                            // The span starts at index 5 and covers the name length plus two; for
                            // a 2-character name it colours indices 5 to 8, with 9 as the
                            // exclusive end.
                            stringBuilder.setSpan(new ForegroundColorSpan(0xffff0000), 5, 5 + name.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The null check guards against tipsText not being bound when the
                            // callback runs.
                            if (tipsText != null) {
                                tipsText.setText(stringBuilder);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(String url, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                // Progress is hidden before the error is handled, matching the success path.
                hideProgress();
                handleError(url, error, false);
            }
        });
    }

    @Override
    void clearResources() {
        // Finishes input on the six-cell view when the base class releases resources.
        idInput.finishInput();
    }

    @Override
    protected void onVerifyRedirect(String flowToken, int requestCode, @Nullable Bundle extras) {
        // This fragment never disables the input, so its result callbacks only call hideProgress().
        hideProgress();
    }

    @Override
    protected void onVerifyNext(String flowToken, int requestCode, @Nullable Bundle extras) {
        hideProgress();
    }

    @Override
    protected void onVerifySuccess(String url, String response) {
        hideProgress();
    }

    @Override
    protected void onVerifyCancel(String flowToken) {
        hideProgress();
    }

    @Override
    protected void onVerifyError(String url, @NonNull com.meituan.android.yoda.retrofit.Error error) {
        hideProgress();
        // An unhandled error that carries a message is shown as a toast; whatever handleError
        // returns, the input ends up cleared, because the final clear runs unconditionally.
        boolean handled = handleError(url, error, true);
        if (!handled && isErrorWithMessage(url, error)) {
            Utils.showToastMessage(getActivity(), error.message);
            idInput.clear();
        }
        if (!handled) {
            idInput.clear();
        }
        idInput.clear();
    }

    /**
     * A reset, requested or not, leaves the entered characters in place.
     */
    @Override
    protected void onReset(boolean requested) {

    }

    @Override
    protected void onPathLoaded(String key) {
        //do nothing
    }

    @Override
    int getVerifyType() {
        return 110;
    }

    @Override
    protected int getStyleType() {
        return 0;
    }

    @Override
    String getPageCid() {
        return "c_techportal_ncwddppu";
    }
}
