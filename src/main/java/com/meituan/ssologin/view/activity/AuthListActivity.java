/*
 * Shows the authentication factors passed in the launching intent as a two-column grid and sends a
 * tapped factor into the matching verification flow through AuthListPresenter. The SMS factor
 * first asks the presenter to check that the phone and account match. On success showLoading opens
 * SmsCaptchaCodeActivity, and on failure an image-code fragment runs the same check again. The
 * face and trusted-device factors ask the presenter for a code, which comes back through
 * showErrorCode and starts a YodaConfirm challenge; its result goes back to the presenter and ends
 * in onLoginSuccess or onRegisterSuccess. uname, phone and interCode are read once in onCreate and
 * shared by these callbacks, and the presenter's disposables are cleared in onDestroy.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.YodaUIConfig;
import com.meituan.ssologin.R;
import com.meituan.ssologin.RenewalSsoidInstance;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.presenter.AuthListPresenter;
import com.meituan.ssologin.utils.AnalyseUtils;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.business.AcHelper;
import com.meituan.ssologin.view.adapter.AuthListAdapter;
import com.meituan.ssologin.view.api.IAuthListView;
import com.meituan.ssologin.view.fragment.ImgAuthCodeFragment;
import com.meituan.ssologin.view.widget.AuthListItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AuthListActivity extends BaseActivity implements IAuthListView {
    /**
     * Intent keys that start() writes and onCreate reads back, so both sides must use the same
     * constants.
     */
    public static final String EXTRA_UNAME = "intent_key_uname";
    public static final String EXTRA_FACTOR_LIST = "intent_key_factor_list";
    public static final String EXTRA_PHONE = "intent_key_phone";
    public static final String EXTRA_INTER_CODE = "intent_key_inter_code";
    /**
     * TYPE_FACE (1) is what showErrorCode tests with type == 1, and any other type, such as
     * TYPE_DEVICE (2), takes the device branch there.
     */
    public static final int TYPE_FACE = 1;
    public static final int TYPE_DEVICE = 2;
    private String uname; // 账号
    private String phone; // 手机号
    private String interCode; // 国际区号
    private ArrayList<AuthFactor> factors;

    private AuthListPresenter presenter;
    private AuthListAdapter factorAdapter;
    private RecyclerView recyclerView;
    private DialogManager dialogManager;

    @Override
    public void showProgress() {
        // The dialog is skipped while the activity is finishing, so none is attached to a window
        // that is going away.
        if (!isFinishing()) {
            dialogManager.showProgress(getString(R.string.pls_wait));
        }
    }

    @Override
    public void hideProgress() {
        dialogManager.dismissProgressDialog();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String msg) {
        Utils.logDebug(this, "checkedPhoneAndMisFailed 检查手机号和mis是否匹配失败" + msg);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPhoneAndMisCheckFailed() {
        Utils.logDebug(this, "检查手机号和mis是否匹配 需要图形验证码");
        // When the image code is confirmed, the phone/account check runs again with the same
        // "interCode-phone" key as the list click, e.g. interCode "86" and phone "12345" give
        // "86-12345".
        ImgAuthCodeFragment imgAuthCodeFragment = ImgAuthCodeFragment.newInstance(uname);
        imgAuthCodeFragment.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() { // 图形验证码校验成功
                presenter.checkPhoneAndMis(interCode + "-" + phone, uname, Utils.buildDefaultRiskContext(AuthListActivity.this),null);
            }

            @Override
            public void onCancel() {
            }
        });
        // commitAllowingStateLoss lets the fragment be added even after the activity state was
        // saved, instead of throwing.
        getFragmentManager().beginTransaction().add(imgAuthCodeFragment, "ImgAuthCodeFragment").commitAllowingStateLoss();
    }

    /**
     * In this screen showLoading is the success path of the phone/account check: it opens the SMS
     * code screen with the phone, country code and account, and this activity stays in the back
     * stack.
     */
    @Override
    public void showLoading() {
        Utils.logDebug(this, "检查手机号和mis是否匹配成功");
        Intent intent = new Intent(AuthListActivity.this, SmsCaptchaCodeActivity.class);
        intent.putExtra(SmsCaptchaCodeActivity.PHONE_NUMBER_KEY, phone);//手机号
        intent.putExtra(SmsCaptchaCodeActivity.COUNTRY_CODE_KEY, interCode);//国家代码
        intent.putExtra(SmsCaptchaCodeActivity.ACCOUNT_KEY, uname);//账号
        intent.putExtra(SmsCaptchaCodeActivity.FROM_KEY, 2);
        startActivity(intent);
    }

    /**
     * A degrade request from the presenter is ignored here.
     */
    @Override
    public void needDegraded() {

    }

    /**
     * code is the request code handed to startConfirm, and type is the TYPE_FACE or TYPE_DEVICE
     * value that getYodaCode was called with, which picks the verify call made after the
     * challenge.
     */
    @Override
    public void showErrorCode(String code, int type) {
        Utils.logDebug(this, "getRequesetCode code : " + code + ", type : " + type);
        // The outer catch keeps a failure while building or starting the challenge from crashing
        // the screen. The inner catch only covers the JSON config, so a failed put still starts
        // the challenge with whatever keys were already set.
        try {
            //风控配置页面的UI,针对人脸识别
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("faceFaqShowFaqEntry", true); // 允许faq入口
                jsonObject.put("faceFaqActionTitle", "人脸认证遇到问题"); // faq入口文案
                jsonObject.put("faceFaqActionTitleColor", "#FE8C00"); // faq入口文案颜色
                // The cancel and error actions open the same assist page, each with the current
                // account appended.
                jsonObject.put("cancelActionJumpURL", "ssologin://app.example/jiaotu/commonweb?openinapp=1&type=assist&account=" + uname); // faq对应的url入口(无法识别)
                jsonObject.put("errorActionJumpURL", "ssologin://app.example/jiaotu/commonweb?openinapp=1&type=assist&account=" + uname);
                jsonObject.put("errorActionTitle", "无法识别");
                jsonObject.put("cancelActionTitle", "无法识别");
            } catch (Exception e) {
                Utils.logException(e);
            }
            YodaConfirm.getInstance(AuthListActivity.this, new YodaResponseListener() {
                @Override
                public void onYodaResponse(String requestCode, String responseCode) {// 验证通过回调
                    Utils.logDebug(this, "getRequesetCode requestCode : " + requestCode + ", responseCode : " + responseCode);
                    // On a passed challenge, type 1 calls verifyFace and every other type calls
                    // verifyDeviceFace, both with the request and response codes from the
                    // challenge.
                    if (type == 1) { // 人脸验证
                        presenter.verifyFace(uname, requestCode, responseCode, Utils.buildDefaultRiskContext(AuthListActivity.this));
                    } else { // 设备验证
                        presenter.verifyDeviceFace(uname, requestCode, responseCode, Utils.buildDefaultRiskContext(AuthListActivity.this));
                    }
                }

                // A failed challenge is only logged and recorded as an analytics click with the
                // account. No message is shown to the user.
                @Override
                public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                    Map map = AnalyseUtils.newParamMap();
                    map.put("account", uname);
                    AnalyseUtils.recordClick(AuthListActivity.this,"b_oa_409nkm4f_mc","c_oa_fm9wbq00", map);
                    Utils.logDebug("AuthFirstActivity", "onError:" + requestCode + "---" + error.message);
                }

                @Override
                public void onCancel(String requestCode) {
                    Utils.logDebug("AuthFirstActivity", "onCancel:" + requestCode);
                }
            }).registerBusinessUIConfig(YodaUIConfig.create().setUiConfigJson(jsonObject).setToolbarTitle("登录认证"))
                    .startConfirm(code);
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Face login success: after the progress dialog is hidden, the login data is turned into JSON,
     * handed to AcHelper.startLoginActivity, and this screen finishes. If any step throws, the
     * exception is logged and the screen stays open.
     */
    @Override
    public void onLoginSuccess(LoginResponse loginResponse) {
        AnalyseUtils.recordClick(AuthListActivity.this,"b_oa_j96lowfi_mc","c_oa_fm9wbq00", AnalyseUtils.newParamMap());
        Utils.logDebug(this, "yoda人脸登录成功");
        try {
            hideProgress();
            Utils.logDebug(this, "onLoginSuccess loginResponse : " + loginResponse.toString());
            String json = AcHelper.loginDataToJson(loginResponse.getData());
            AcHelper.startLoginActivity(AuthListActivity.this, json);
            Utils.logDebug(this, "onLoginSuccess loginResponse : " + json + "， getAuthorizating ： " + RenewalSsoidInstance.instance.getRenewing());
            finish();
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Device-trust success opens DeviceTrustSuccessActivity with the login data as JSON but does
     * not finish this screen. A conversion failure is only logged.
     */
    @Override
    public void onRegisterSuccess(LoginResponse loginResponse) {
        Utils.logDebug(this, "设备认证登录成功");
        try {
            String userData = AcHelper.loginDataToJson(loginResponse.getData());
            DeviceTrustSuccessActivity.start(this, userData);
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Only request code 101 with RESULT_OK starts the assisted login; every other result is
     * ignored. The AOP enter/exit calls bracket the whole body.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            Utils.logDebug(AuthListActivity.this, "同事辅助验证成功");
            presenter.loginAssisted(uname, Utils.buildDefaultRiskContext(this));
        }
        ActivityResultAOP.onActivityResultExit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app draws the status bar background itself, so translucency is cleared and the bar
        // is set to the dimmed white colour.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(Utils.dimColor(getResources().getColor(R.color.white), 0));
        // postAtFrontOfQueue runs the dark-mode change on this thread's looper after onCreate
        // returns, ahead of messages already queued.
        new Handler().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                Utils.setStatusBarDarkMode(AuthListActivity.this, false);
            }
        });
        setContentView(R.layout.activity_auth_list);
        // The presenter and adapter are created before the click listener and refreshFactors use
        // them.
        presenter = new AuthListPresenter(this);
        recyclerView = findViewById(R.id.mRecyclerView);
        factorAdapter = new AuthListAdapter(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new AuthListItemDecoration());
        recyclerView.setAdapter(factorAdapter);
        dialogManager = new DialogManager(this);
        // The extras may be null if the screen was launched without start(). A null factor list
        // makes refreshFactors do nothing.
        uname = getIntent().getStringExtra(EXTRA_UNAME);
        phone = getIntent().getStringExtra(EXTRA_PHONE);
        interCode = getIntent().getStringExtra(EXTRA_INTER_CODE);
        factors = (ArrayList<AuthFactor>) getIntent().getSerializableExtra(EXTRA_FACTOR_LIST);
        factorAdapter.setOnItemClickListener(new AuthListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position, AuthFactor factor) {
                if (factor != null) {
                    Utils.logDebug(this, "authlist item=" + factor.getCode() + "&mUname=" + uname + "&phone" + phone);
                    // Factor codes are compared without regard to case, and a code that matches
                    // none of the four branches does nothing on tap.
                    if (factor.getCode().equalsIgnoreCase("smsCode")) {
                        // 先检查手机号和mis是否匹配
                        presenter.checkPhoneAndMis(interCode + "-" + phone, uname, Utils.buildDefaultRiskContext(AuthListActivity.this),null);
                    } else if (factor.getCode().equalsIgnoreCase("pwd")) { // 跳转登录页面
                        // The password factor returns to the login screen with TYPE_DEVICE, the
                        // account and the phone.
                        JTLoginActivity.startBackFromPwdAuth(AuthListActivity.this, TYPE_DEVICE, uname, phone);
                    } else if (factor.getCode().equalsIgnoreCase("TrustedDevice")) { // 设备认证
                        presenter.getYodaCode(uname, Utils.buildDefaultRiskContext(AuthListActivity.this), TYPE_DEVICE);
                    } else if (factor.getCode().equalsIgnoreCase("face")) {  // 人脸认证
                        presenter.getYodaCode(uname, Utils.buildDefaultRiskContext(AuthListActivity.this), TYPE_FACE);
                    }
                }
            }
        });
        refreshFactors();
        // The startup call passes true; the help dialog's first row calls the same method with
        // false.
        presenter.checkAssociateAssisted(uname, true);
        findViewById(R.id.mFeedBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
        // The feedback button is hidden only when a builder exists and reports no valid contacts.
        // With no builder it stays visible.
        if (SsoLoginAgent.getInstance().getBuilder() != null && !SsoLoginAgent.getInstance().getBuilder().hasValidContacts()) {
            findViewById(R.id.mFeedBackBtn).setVisibility(View.GONE);
        }
        findViewById(R.id.mBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The presenter's disposables are cleared before super.onDestroy.
        if (presenter != null) {
            presenter.clearDisposables();
        }
        super.onDestroy();
    }

    /**
     * When assisted auth is allowed, row 0 of the bottom sheet is the assist-help entry and each
     * later row is a contact name. values holds the links one place earlier, so row p opens
     * values.get(p - 1). For example, contacts {A→linkA, B→linkB} give the rows [help, A, B], and
     * tapping row 2 opens linkB. Otherwise the generic options dialog is shown.
     */
    private void showHelpDialog() {
        if (presenter.isAssistedAuthorized()) {
            List<String> dialogItems = new ArrayList<>();
            dialogItems.add(getString(R.string.assist_help));
            final List<String> values = new ArrayList<>();
            final Map<String, String> map = SsoLoginAgent.getInstance().getBuilder() != null ? SsoLoginAgent.getInstance().getBuilder().getContacts() : null;
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    dialogItems.add(entry.getKey());
                    values.add(entry.getValue());
                }
            }
            dialogManager.showBottomSheet(dialogItems, new DialogManager.OnDialogItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    dialogManager.dismissDialogs();
                    if (position == 0) {
                        presenter.checkAssociateAssisted(uname, false);
                    } else {
                        Utils.openLink(AuthListActivity.this, values.get(position - 1));
                    }
                }
            });
        } else {
            Utils.showOptionsDialog(this, dialogManager);
        }
    }

    private void refreshFactors() {
        // The adapter is only updated for a non-empty list, so a null or empty list leaves the
        // grid empty.
        if (factors != null && factors.size() > 0 && factorAdapter != null) {
            factorAdapter.setItems(factors);
        }
    }

    @Override
    public void showHint(String hintUrl) {
        CommonWebViewActivity.startWithHostPath(this, hintUrl);
    }

    @Override
    public void showAccountInfo(String authMsg) {
        CommonWebViewActivity.openLinkFromPopup(this, authMsg);
    }

    /**
     * Static launcher that fills the four extras read in onCreate. regionCode is stored under the
     * international-code key.
     */
    public static void start(Activity context, String account, ArrayList<AuthFactor> factors, String phone, String regionCode) {
        Intent intent = new Intent(context, AuthListActivity.class);
        intent.putExtra(EXTRA_UNAME, account);
        intent.putExtra(EXTRA_FACTOR_LIST, factors);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_INTER_CODE, regionCode);
        context.startActivity(intent);
    }
}
