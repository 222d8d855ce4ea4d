/*
 * Shows a modal captcha dialog: a server-fetched image, a text field and cancel/confirm buttons.
 * onViewCreated binds the views, reads the request codes from the arguments, wires the click
 * handlers and loads the first image. Confirm disables itself and sends the typed code through
 * CaptchaVerifyCaller with the inherited verifyCallback, preRequestCode, requestCode and token.
 * The onVerify* overrides receive the outcome and re-enable the button. Because releaseViews nulls
 * the view fields, the asynchronous image callback null-checks each view before touching it.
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

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.callbacks.CaptchaVerifyCaller;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.view.BaseEditText;
import com.meituan.android.yoda.widget.view.BaseImageView;

import java.lang.ref.WeakReference;

/**
 * 验证码风控弹窗
 */
public final class CaptchaDialogFragment extends BaseDialogFragment {

    TextView titleView;

    BaseImageView captchaImage;

    BaseEditText inputEdit;

    private View loadingView;

    private TextView leftButton;

    TextView rightButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before any view is inflated, so the dialog is built with this theme.
        setStyle(0, R.style.YodaAlertDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base result is discarded; the layout is inflated with attachToRoot false because the
        // framework attaches the returned view itself.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.yoda_fragment_captcha, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first: initData attaches listeners to these views, and refreshCaptcha
        // uses loadingView, which is never null-checked.
        initViews(view);
        initData();
    }

    @Override
    protected void verifyCaptcha(String code) {
        // A stopped fragment sends nothing, and an empty code sends nothing either.
        if (isStopped()) {
            return;
        }
        if (!TextUtils.isEmpty(code)) {
            verifyCallback.onPreVerify(preRequestCode);
            // onPreVerify runs before the request goes out.
            new CaptchaVerifyCaller(getActivity(), verifyCallback, code, token).call(preRequestCode, requestCode);
        }
    }

    @Override
    protected void onVerifySuccess(String requestCode, String result) {
        // Re-enables the confirm button that the click handler disabled, so the user can submit
        // again.
        setConfirmEnabled(true);
    }

    @Override
    protected void onVerifyError(String requestCode, Error error) {
        // Re-enabled on every error path, including the one that dismisses the dialog.
        setConfirmEnabled(true);
        // 自动错误提示，刷新验证码
        if (error.code == 121020) {
            // For error code 121020 the server message is shown as a tip on the confirm button and
            // a new image is loaded, so the retry uses a fresh captcha.
            Utils.showTip(rightButton, error.message);
            refreshCaptcha();
        } else if (Strategy.isFailCode(error.code)) {
            // 高危code
            dismissDialog();
            // After dismissal, each registered listener whose weak reference is still alive gets
            // the error; cleared references are skipped.
            Utils.showToastMessage(getActivity(), error.message);
            for (WeakReference<YodaResponseListener> listener : listeners) {
                if (listeners.size() > 0 && listener.get() != null) {
                    listener.get().onError(requestCode, error);
                }
            }
        } else if (Strategy.isNetworkError(error)) {
            // Network errors show a local string instead of the server message.
            Utils.showTip(rightButton, R.string.yoda_error_net);
        } else {
            Utils.showTip(rightButton, error.message);
        }
    }

    @Override
    protected void onVerifyFail(String requestCode) {
    }

    @Override
    protected void onVerifyEvent(String requestCode, int eventType, @Nullable Bundle data) {
    }

    @Override
    protected void onVerifyCancel(String requestCode) {
    }

    private void initViews(View view) {
        // 顶部文案栏
        titleView = view.findViewById(R.id.yoda_captcha_title);
        captchaImage = view.findViewById(R.id.yoda_captcha_image);
        loadingView = view.findViewById(R.id.yoda_captcha_loading_progress);
        inputEdit = view.findViewById(R.id.yoda_captcha_input);
        // Ten dp is converted to pixels once and used as padding on all four sides of both
        // buttons.
        int padding = (int) Utils.dp2px(10.0F);
        // 底部左按钮，取消
        leftButton = view.findViewById(R.id.yoda_captcha_left_btn);
        leftButton.setText(Utils.getString(R.string.yoda_captcha_dialog_negative_button));
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 14sp; the right button uses the
        // same size.
        leftButton.setTextSize(2, 14);
        leftButton.setPadding(padding, padding, padding, padding);
        leftButton.setTextColor(UIConfigEntrance.getInstance().getButtonTextColor());
        // 底部右按钮，验证
        rightButton = view.findViewById(R.id.yoda_captcha_right_btn);
        rightButton.setText(Utils.getString(R.string.yoda_captcha_dialog_confirm_button));
        rightButton.setPadding(padding, padding, padding, padding);
        rightButton.setTextSize(2, 14);
        rightButton.setTextColor(UIConfigEntrance.getInstance().getButtonTextColor());
    }

    private void initData() {
        // getArguments() must be non-null or this throws; a missing key leaves the code null.
        requestCode = getArguments().getString("request_code");
        preRequestCode = getArguments().getString("pre_request_code");
        recordView(captchaImage, "b_luhnbo0a");
        recordView(inputEdit, "b_ns7kwk2a");
        // set listener
        captchaImage.setOnClickListener(v -> refreshCaptcha());
        leftButton.setOnClickListener(v -> cancelDialog());
        rightButton.setOnClickListener(v -> {
            StatisticsModel.create(buildCid("b_08apldau")).reportClick();
            // After releaseViews inputEdit is null and the input counts as empty, which only shows
            // the "empty" tip.
            String captcha = inputEdit == null ? "" : inputEdit.getText().toString();
            if (TextUtils.isEmpty(captcha)) {
                Utils.showTip(rightButton, R.string.yoda_captcha_is_null);
            } else {
                // 防止重点连续触发点击事件
                setConfirmEnabled(false);
                verifyCaptcha(captcha.trim());
            }
        });
        // 首次自动刷新
        refreshCaptcha();
    }

    /**
     * Shows the spinner, then fetches a new image for requestCode and token. On success it sets
     * the bitmap and title, clears the input and raises the keyboard. On error it hides the
     * spinner and shows a tip on the image.
     */
    final void refreshCaptcha() {
        setLoadingVisible(true);
        if (!isStopped()) {
            NetworkHelper.getInstance().fetchCaptcha(requestCode, token, new IRequestListener<NetworkHelper.BitmapInfo>() {
                @Override
                public void onSuccess(String requestCode, @NonNull NetworkHelper.BitmapInfo bitmapInfo) {
                    // The request can finish after releaseViews has nulled these fields, so each
                    // view is checked.
                    if (captchaImage != null) {
                        captchaImage.setImageBitmap(bitmapInfo.bitmap);
                    }
                    if (inputEdit != null) {
                        inputEdit.setText("");
                        // Posted so the keyboard is requested after the text change has been
                        // processed on the UI thread.
                        inputEdit.post(() -> ViewUtil.showKeyboard(inputEdit));
                    }
                    if (titleView != null) {
                        titleView.setText(bitmapInfo.title);
                    }
                    setLoadingVisible(false);
                }

                @Override
                public void onError(String requestCode, @NonNull Error error) {
                    setLoadingVisible(false);
                    Utils.showTip(captchaImage, Utils.getString(R.string.yoda_net_check_error_tips2));
                }
            });
        }
    }

    private void setLoadingVisible(boolean visible) {
        // The spinner and the image always toggle in opposite directions: while loading, the image
        // is GONE.
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (captchaImage != null) {
            captchaImage.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    private void setConfirmEnabled(boolean enabled) {
        if (rightButton != null) {
            rightButton.setEnabled(enabled);
        }
    }

    @Override
    String getPageCid() {
        return "c_dg0f08gv";
    }

    @Override
    int getType() {
        return 1;
    }

    @Override
    public void close() {
        // The keyboard is hidden before the base close runs, while inputEdit is still set.
        ViewUtil.hideKeyboard(inputEdit);
        super.close();
    }

    @Override
    void releaseViews() {
        if (captchaImage != null) {
            // Removing the click listener drops the lambda that references this fragment.
            captchaImage.setOnClickListener(null);
            captchaImage = null;
        }
        if (inputEdit != null) {
            inputEdit = null;
        }
        if (titleView != null) {
            titleView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Clears the base class's listener field before the base teardown runs.
        listener = null;
        super.onDestroy();
    }
}
