/*
 * Shows a confirm or cancel screen for a scanned login request and drives a two-step network
 * exchange. A button click stores the chosen action type and asks the scan presenter to report the
 * scan. Only when that succeeds does onScanLoginSuccess ask the confirm presenter to confirm or
 * cancel, using the same values. The request values come from the launching intent, either as URI
 * query parameters or as extras set by the QR scanner screen. Errors from either step appear as
 * toasts, and the screen closes on a confirm success or on a confirm error after a cancel.
 */
package com.meituan.epassport.thirdparty.loginbyscan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.thirdparty.R;

public class EPassportScanConfirmLoginActivity extends FragmentActivity implements IEPassportScanConfirmLoginView, IEPassportScanLoginView {

    /**
     * Action codes sent as the request type: 1 after the confirm button, 2 after the cancel
     * button; submitLogin stores one in loginType and onScanLoginSuccess forwards it.
     */
    private static final int CONFIRM_TYPE = 1;
    private static final int CANCEL_TYPE = 2;
    private IEPassportScanConfirmLoginPresenter confirmLoginPresenter;
    private IEPassportScanLoginPresenter scanLoginPresenter;
    private TextView cancelButton;
    private TextView confirmButton;

    /**
     * Request values filled once by parseIntent and reused unchanged by both the scan call and the
     * confirm call.
     */
    private String uniqueId;
    private String uuid;
    private String state;
    private int authType;
    private int loginType;
    /**
     * Set by a cancel click so that a failing confirm call still closes the screen; cleared on
     * success or once onConfirmError has used it.
     */
    private boolean cancelRequested = false;
    private ProgressDialog progressDialog;

    private void initView() {
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        // Resource id 0 is never a valid resource, so only a non-zero theme value replaces the
        // background from the layout.
        if (BizThemeManager.theme.getButtonBackground() != 0) {
            confirmButton.setBackgroundResource(BizThemeManager.theme.getButtonBackground());
        }
        cancelButton.setOnClickListener((view) -> onCancelClick(view));
        confirmButton.setOnClickListener((view) -> onConfirmClick(view));
    }

    /**
     * Records the action type for the later confirm call and starts only the scan step; the
     * confirm step runs from onScanLoginSuccess, not here.
     */
    private void submitLogin(int actionType) {
        if (confirmLoginPresenter == null) {
            return;
        }
        this.loginType = actionType;
        this.scanLoginPresenter.scanLogin(EPassportSdkManager.getToken(),
                this.uniqueId, this.uuid, this.state, this.authType);
    }

    /**
     * URI query parameters win; each value still null afterwards, or authType still 0, is taken
     * from the extras the QR scanner screen puts in. For example, a link with authType=abc throws
     * NumberFormatException, authType falls to 0, and then the auth_type extra (default 0) is
     * used.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        // Without an intent every field keeps its default: null strings and authType 0.
        if (intent == null) {
            return;
        }
        if (intent.getData() != null) {
            uniqueId = intent.getData().getQueryParameter("uniqueId");
            uuid = intent.getData().getQueryParameter("uuid");
            state = intent.getData().getQueryParameter("state");
            String byScanAuthTypeStr = intent.getData().getQueryParameter("authType");
            try {
                authType = byScanAuthTypeStr != null ? Integer.parseInt(byScanAuthTypeStr) : 0;
            } catch (NumberFormatException e) {
                authType = 0;
            }
        }
        if (uniqueId == null) {
            uniqueId = intent.getStringExtra("unique_id");
        }
        if (uuid == null) {
            uuid = intent.getStringExtra("uuid");
        }
        if (state == null) {
            state = intent.getStringExtra("state");
        }
        // 0 counts as unset, so a query value of 0 is also replaced by the extra.
        if (authType == 0) {
            authType = intent.getIntExtra("auth_type", 0);
        }
    }

    private void initProgressDialog() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setMessage(getString(R.string.epassport_dialog_loading));
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * The flag is set after the request starts, but the reply is delivered later on the main
     * thread, so onConfirmError still sees it.
     */
    private void onCancelClick(View v) {
        submitLogin(CANCEL_TYPE);
        cancelRequested = true;
    }

    private void onConfirmClick(View v) {
        submitLogin(CONFIRM_TYPE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both presenters take this activity as their view, so their callbacks come back to the
        // methods below.
        confirmLoginPresenter = new EPassportScanConfirmLoginPresenter(this);
        scanLoginPresenter = new EPassportScanLoginPresenter(this);

        setContentView(R.layout.epassport_scan_confirm_activity_layout);
        initView();
        // The fields parseIntent fills are only read when a button is clicked, so they are set
        // before any request is built.
        parseIntent();
        initProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the confirm presenter's subscriptions so a pending confirm reply does not reach the
        // finished screen.
        confirmLoginPresenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        confirmLoginPresenter.onPause();
    }

    @Override
    public void onConfirmSuccess() {
        cancelRequested = false;
        finish();
    }

    @Override
    public void onScanError(Throwable t) {
        // Only a ServerException with code 12001 shows its message; any other scan failure leaves
        // the screen open with no toast and no confirm call.
        if (t instanceof ServerException) {
            ServerException e = (ServerException) t;
            if (e.code == 12001) {
                ToastUtil.showToastSafely(this, e.message);
            }
        }
    }

    /**
     * Second step: runs only after the scan call succeeded, and sends the action type stored by
     * the last click with the same request values.
     */
    @Override
    public void onScanLoginSuccess() {
        confirmLoginPresenter.confirmLogin(
                EPassportSdkManager.getToken(),
                this.loginType,
                this.uniqueId,
                this.uuid,
                this.state,
                this.authType);
    }

    @Override
    public void onInvalidQrCode(String s) {
        ToastUtil.showToast(this, "无效二维码，请重新扫描");
    }

    /**
     * Any server message is shown, but the screen closes only when the failing call followed a
     * cancel, so after a failed confirm the user can press a button again.
     */
    @Override
    public void onConfirmError(Throwable t) {
        if (t instanceof ServerException) {
            ServerException e = (ServerException) t;
            ToastUtil.showToastSafely(this, e.message);
        }
        if (cancelRequested) {
            cancelRequested = false;
            finish();
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }

}
