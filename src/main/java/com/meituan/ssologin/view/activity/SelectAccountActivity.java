/*
 * Shows the accounts tied to one phone number and logs in with the account the user picks.
 * onCreate reads the phone, country code and ticket from the launch intent, then asks
 * SelectAccountPresenter for the account list, which comes back through onAccountListLoaded or,
 * when there is nothing to show, through onAccountSelected with its reload button. Tapping an
 * account either calls the presenter's select-login directly or opens a web page whose token
 * returns in onActivityResult. The presenter then calls back into this view for the outcome: login
 * success, a second authentication step, a downgrade, or a dialog.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.ssologin.R;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.SelectAccountInfo;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.SelectAccountListResponse;
import com.meituan.ssologin.presenter.SelectAccountPresenter;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.OnMultiClickListener;
import com.meituan.ssologin.utils.QuickPreferences;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.business.AcHelper;
import com.meituan.ssologin.utils.business.SsoHelper;
import com.meituan.ssologin.view.adapter.SelectAccountAdapter;
import com.meituan.ssologin.view.api.ISelectAccountLoginView;
import com.meituan.ssologin.view.widget.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SelectAccountActivity extends BaseActivity implements ISelectAccountLoginView {

    public static final String KEY_PHONE = "phone";

    public static final String KEY_COUNTRY_CODE = "countryCode";

    private String phoneNumber;

    public static final String KEY_MORE_ACCOUNT_TICKET = "moreAccountTicket";

    /**
     * Set only on the direct-login branch of an item click. Later read by the
     * second-authentication and forgot-password paths, so it stays null if the user only went
     * through the web-page branch.
     */
    private String selectedAccount;

    /**
     * Passed unchanged to every loadAccountList call, including reloads, so a reload repeats the
     * first request.
     */
    private String moreAccountTicket;

    private String countryCode;

    private TextView backButton;
    private TextView desText;
    private TextView titleText;


    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private SelectAccountAdapter accountAdapter;

    private ConstraintLayout emptyLayout;

    private DialogManager dialogManager;

    private TextView reloadButton;

    private AuthFirstController authFirstController;

    private SelectAccountPresenter presenter;

    /**
     * Must run after the intent extras are read, because it formats the description from
     * countryCode and phoneNumber. The listeners it sets up use dialogManager and presenter, which
     * onCreate creates only after this method returns, so they are ready by the time a user can
     * tap.
     */
    private void initView() {
        emptyLayout = findViewById(R.id.mEmptyLayout);
        reloadButton = findViewById(R.id.mReloadBtn);
        reloadButton.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Hides the empty layout and shows the progress dialog before reloading.
                // onAccountListLoaded or onAccountSelected dismisses the dialog again.
                dialogManager.showProgress(getResources().getString(R.string.loading));
                emptyLayout.setVisibility(View.GONE);
                if (presenter != null) {
                    presenter.loadAccountList(SelectAccountActivity.this, moreAccountTicket, countryCode, phoneNumber);
                }
            }
        });

        refreshLayout = findViewById(R.id.mRefreshLayout);
        // Pull-to-refresh is turned off; the only ways to reload are the initial load and the
        // reload button.
        refreshLayout.setEnabled(false);
        desText = findViewById(R.id.mDes);
        String desStr = String.format(getResources().getString(R.string.select_account_des), countryCode, phoneNumber);
        desText.setText(desStr);
        titleText = findViewById(R.id.mTitleText);
        titleText.setText("选择账号");
        backButton = findViewById(R.id.mBackBtn);
        backButton.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });
        refreshLayout = findViewById(R.id.mRefreshLayout);
        recyclerView = findViewById(R.id.mRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        accountAdapter = new SelectAccountAdapter();
        recyclerView.setAdapter(accountAdapter);

        // Items with null data are ignored. For example, a channel of "sso" logs in directly even
        // when a URL is present. Any other channel with an empty URL also logs in directly, and
        // only a non-SSO item with a non-empty URL takes the web branch.
        accountAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, SelectAccountInfo data, int position) {
                if (data == null) {
                    return;
                }
                Utils.logDebug(SelectAccountActivity.this, "onItemClick loginChannel : " + data.getLoginChannel() + ", url : " + data.getUrl());
                // Non-SSO accounts with a URL log in through a web page
                if ("sso".equals(data.getLoginChannel()) || TextUtils.isEmpty(data.getUrl())) {
                    selectedAccount = data.getAccount();
                    Utils.logDebug(SelectAccountActivity.this, "onItemClick mSelectMis : " + selectedAccount + ", mCountryCode : " + countryCode + ", mPhoneNumber : " + phoneNumber);
                    presenter.selectAccountLogin(data.getAccount(), countryCode, phoneNumber,
                            moreAccountTicket, Utils.buildDefaultRiskContext(SelectAccountActivity.this));
				} else {
                    CommonWebViewActivity.startLinkForResult(SelectAccountActivity.this, data.getUrl());
                }
            }
        });
    }

    /**
     * The extras set here are the ones onCreate reads back. FLAG_ACTIVITY_NEW_TASK puts the screen
     * in a new task.
     */
    public static void start(Activity activity, String phone, String countryCode, String moreAccountTicket) {
        Intent intent = new Intent(activity, SelectAccountActivity.class);
        intent.putExtra(KEY_PHONE, phone);
        intent.putExtra(KEY_COUNTRY_CODE, countryCode);
        intent.putExtra(KEY_MORE_ACCOUNT_TICKET, moreAccountTicket);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onAccountsLoaded(List<String> accountList, List<AuthFactor> authFactors) {
        Utils.logDebug(this, "登录流程走完，但是需要二次认证");
        QuickPreferences.getInstance().putLong(SmsCaptchaCodeActivity.SEND_CAPTCHA_TIME_KEY, 0);
        if (SsoLoginAgent.getInstance().getBuilder() != null && SsoLoginAgent.getInstance().getBuilder().isAuthFirstEnabled() && authFactors != null && authFactors.size() > 0) {
            showProgress();
            authFirstController.startAuth(countryCode, phoneNumber, selectedAccount, authFactors);
        } else {
            AuthActivity.start(this, selectedAccount, (ArrayList<String>) accountList, phoneNumber, countryCode, (ArrayList<AuthFactor>) authFactors);
        }

    }

    @Override
    public void showAccountSelect() {
    }

    @Override
    public void showSelectMessage(String message) {
        CommonWebViewActivity.startWithHostPath(this, message);
    }

    @Override
    public void showSelectInfo(String message) {
        // The confirm button opens the forgot-password flow for selectedAccount. Cancel does
        // nothing beyond closing the dialog.
        this.dialogManager.showCustomAlert(message, new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                SsoHelper.openForgetPassword(SelectAccountActivity.this, selectedAccount, 2, null);
            }

            @Override
            public void onCancel() {

            }
        }, "取消", "修改密码");
    }

    @Override
    public void showSelectError(String message) {

    }

    @Override
    public void showSelectHint(String message) {

    }

    @Override
    public void hideSelectLoading() {

    }

    @Override
    public void onSelectLoginSuccess(LoginResponse response) {
        Utils.logDebug(this, "短信验证码登录成功");
        QuickPreferences.getInstance().putLong(SmsCaptchaCodeActivity.SEND_CAPTCHA_TIME_KEY, 0);
        Utils.hideKeyboard(SelectAccountActivity.this);
        try {
            AcHelper.startLoginActivity(SelectAccountActivity.this, AcHelper.loginDataToJson(response.getData()));
            finish();
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    @Override
    public void onSelectPhone(String message) {
        Utils.logDebug(this, "短信验证码登录失败" + message);
        // Empty messages show no toast.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void needDegraded() {
        Toast.makeText(this, R.string.degraded_info, Toast.LENGTH_SHORT).show();
        JTLoginActivity.startDegraded(this);
    }

    @Override
    public void onCaptchaError(@NonNull String message) {

    }

    @Override
    public void onCaptchaVerified(@NonNull String message) {
        Utils.logDebug(this, "图形验证码页面  账号已被锁定 " + message);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), 0, message.length(), Spanned.SPAN_MARK_MARK);
        AlertDialog.Builder builder = new AlertDialog.Builder(SelectAccountActivity.this);
        builder.setMessage(spannableString);
        builder.setPositiveButton(getString(R.string.call_6000), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Utils.openDefaultUrl(SelectAccountActivity.this);
            }
        });
        builder.setNegativeButton(getString(R.string.sso_ignore), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        builder.show();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onAccountListLoaded(SelectAccountListResponse response) {
        if (isFinishing()) {
            return;
        }
        dialogManager.dismissDialogs();
        emptyLayout.setVisibility(View.GONE);
        if (accountAdapter != null) {
            accountAdapter.addAccounts(response.getData());
            accountAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAccountSelected(String account) {
        if (isFinishing()) {
            return;
        }
        if (this.dialogManager != null) {
            this.dialogManager.dismissDialogs();
        }
        // Show the empty layout with its reload button
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelectLoginError(int code, String message) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                String authData = data.getStringExtra("token");
                if (!TextUtils.isEmpty(authData)) {
                    presenter.thirdPartyLogin(authData, Utils.buildDefaultRiskContext(SelectAccountActivity.this));
                }
            }
        }
        ActivityResultAOP.onActivityResultExit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_account);
        phoneNumber = getIntent().getStringExtra(KEY_PHONE);
        countryCode = getIntent().getStringExtra(KEY_COUNTRY_CODE);
        moreAccountTicket = getIntent().getStringExtra(KEY_MORE_ACCOUNT_TICKET);
        initView();
        authFirstController = new AuthFirstController(this);
        dialogManager = new DialogManager(this);
        presenter = new SelectAccountPresenter(this);
        presenter.loadAccountList(this, moreAccountTicket, countryCode, phoneNumber);
        dialogManager.showProgress(getResources().getString(R.string.loading));
    }

    @Override
    protected void onDestroy() {
        // Disposables are cleared before super.onDestroy so pending presenter work cannot call
        // back into a destroyed activity.
        presenter.clearDisposables();
        super.onDestroy();
    }
}
