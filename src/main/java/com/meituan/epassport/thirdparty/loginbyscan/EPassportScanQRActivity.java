/*
 * A scanner screen built on the library's QRScanActivity, which hands each decoded result to
 * handleDecode. That method reads the text as JSON into APPScanCodeBean and opens the confirm
 * screen with its fields as extras. Empty text or a JSON null restarts scanning, while text Gson
 * cannot parse shows an invalid-code toast and closes the screen. The progress dialog is shown and
 * dismissed through the IView callbacks.
 */
package com.meituan.epassport.thirdparty.loginbyscan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.meituan.android.edfu.mbar.util.MbarConfig;
import com.meituan.android.edfu.mbar.util.Result;
import com.meituan.android.edfu.mbar.view.QRScanActivity;
import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.thirdparty.R;
import com.meituan.epassport.thirdparty.model.APPScanCodeBean;

public class EPassportScanQRActivity extends QRScanActivity implements IView {

    private ProgressDialog progressDialog;

    private void initProgressDialog() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setMessage(getString(R.string.epassport_dialog_loading));
    }

    /**
     * 接口开始，显示菊花。
     */
    @Override
    public void hideLoading() {
        // The guards keep the dialog from being shown twice or dismissed when hidden.
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.show();
    }

    /**
     * 接口结束，隐藏菊花。
     */
    @Override
    public void showLoading() {
        if (!progressDialog.isShowing()) {
            return;
        }
        progressDialog.dismiss();
    }

    @Override
    public void handleDecode(Result result) {
        // An empty result counts as a miss, so scanning restarts instead of leaving the screen.
        if (result == null || TextUtils.isEmpty(result.getText())) {
            restart();
        } else {
            Gson gson = new Gson();
            APPScanCodeBean appScanCodeBean;
            try {
                // Gson throws on malformed text; catching every Exception makes each such case end
                // with the toast and finish.
                appScanCodeBean = gson.fromJson(result.getText(), APPScanCodeBean.class);
            } catch (Exception e) {
                ToastUtil.showToast(this, "无效二维码，请重新扫描");
                finish();
                return;
            }
            // 解析结果为null
            if (appScanCodeBean == null) {
                // Gson returns null for input such as the JSON literal null, which restarts
                // scanning like an empty result.
                restart();
            } else {
                //解析成功
                Intent intent = new Intent();
                intent.setClass(this, EPassportScanConfirmLoginActivity.class);
                // These extra keys must match the fallbacks parseIntent reads in the confirm
                // screen: unique_id, uuid, state and auth_type.
                intent.putExtra("unique_id", appScanCodeBean.getUniqueId());
                intent.putExtra("uuid", appScanCodeBean.getUuid());
                intent.putExtra("state", appScanCodeBean.getState());
                intent.putExtra("auth_type", appScanCodeBean.getAuthType());
                startActivity(intent);
                // Finishing drops the scanner, so leaving the confirm screen does not return to
                // scanning.
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setConfig(new MbarConfig.Builder().setHint("YOUR_APP_TOKEN").build());
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // hideLoading and showLoading dereference the dialog, so it is built here before either
        // can run.
        initProgressDialog();
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
