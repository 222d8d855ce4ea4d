/*
 * Shows one authentication prompt for an account and starts the chosen method when the action
 * button is tapped. The intent extras set by start supply uname, the method list, the phone,
 * interCode and the factor list. When the method list is only the marker factorList, the activity
 * hands off to AuthListActivity and closes. For the smsCode method it asks AuthListPresenter to
 * check the phone against the account. The presenter's IAuthListView callbacks then show an image
 * captcha, open the SMS code screen or show a toast.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.meituan.ssologin.R;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.presenter.AuthListPresenter;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.api.IAuthListView;
import com.meituan.ssologin.view.fragment.ImgAuthCodeFragment;

import java.util.ArrayList;

public class AuthActivity extends BaseActivity implements View.OnClickListener, IAuthListView {

    public static final String INTENT_KEY_UNAME = "intent_key_uname";
    public static final String INTENT_KEY_AUTH_LIST = "intent_key_auth_list";
    public static final String INTENT_KEY_FACTOR_LIST = "intent_key_factor_list";
    public static final String INTENT_KEY_PHONE = "intent_key_phone";
    public static final String INTENT_KEY_INTER_CODE = "intent_key_inter_code";
    private String uname;
    private ArrayList<String> authList;
    private DialogManager dialogManager;
    private ArrayList<AuthFactor> factorList;
    private String phone;
    private String interCode;
    private AuthListPresenter authListPresenter;

    /**
     * Packs the arguments into the extras that onCreate reads back. The factor list travels as a
     * Serializable, so AuthFactor items must be serializable.
     */
    public static void start(Activity context, String uname, ArrayList<String> authList, String phone, String interCode, ArrayList<AuthFactor> factorList){
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra(INTENT_KEY_UNAME, uname);
        intent.putExtra(INTENT_KEY_AUTH_LIST, authList);
        intent.putExtra(INTENT_KEY_PHONE, phone);
        intent.putExtra(INTENT_KEY_INTER_CODE, interCode);
        intent.putExtra(INTENT_KEY_FACTOR_LIST, factorList);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        authListPresenter = new AuthListPresenter(this);
        phone = getIntent().getStringExtra(INTENT_KEY_PHONE);
        interCode = getIntent().getStringExtra(INTENT_KEY_INTER_CODE);
        uname = getIntent().getStringExtra(INTENT_KEY_UNAME);
        authList = getIntent().getStringArrayListExtra(INTENT_KEY_AUTH_LIST);
        // The cast is unchecked. A missing extra gives null, which is replaced by an empty list so
        // the renaming loop can run.
        factorList = (ArrayList<AuthFactor>) getIntent().getSerializableExtra(INTENT_KEY_FACTOR_LIST);
        if (factorList == null) factorList = new ArrayList<>();

        if (authList != null && authList.size() > 0){
            // Codes are renamed in place only when authList has entries, so the factor objects
            // handed to AuthListActivity carry the short codes.
            convertFactorCodes(factorList);


            // finish() does not stop onCreate, so the dialog manager and the feedback button are
            // still set up while the activity closes.
            if (authList.size() == 1 && "factorList".equals(authList.get(0))){
                AuthListActivity.start(this, uname, factorList, phone, interCode);
                finish();
            }
        }

        dialogManager = new DialogManager(this);

        // With no builder, the feedback button stays visible.
        if (SsoLoginAgent.getInstance().getBuilder() != null) {
            // 是否显示反馈图标
            if (!SsoLoginAgent.getInstance().getBuilder().hasValidContacts()) {
                findViewById(R.id.mFeedBackBtn).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renames codes in place: AccountPwd becomes pwd, FaceRecognition becomes face, SmsCode
     * becomes smsCode, and any other code is left alone. A renamed value never matches a later
     * test, so each factor changes at most once.
     */
    private void convertFactorCodes(ArrayList<AuthFactor> factorList) {
        for (AuthFactor factor: factorList) {
            if ("AccountPwd".equals(factor.getCode())){
                factor.setCode("pwd");
            }
            if ("FaceRecognition".equals(factor.getCode())){
                factor.setCode("face");
            }
            if ("SmsCode".equals(factor.getCode())){
                factor.setCode("smsCode");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mFeedBackBtn){
            Utils.showOptionsDialog(this, dialogManager);
        }
        else if (id == R.id.mActionBtn){
            // Only a one-entry authList leads to an action. A null, empty or longer list does
            // nothing on tap.
            if (authList == null || authList.size() <= 0){

            }
            else if (authList.size() == 1){
                if ("smsCode".equals(authList.get(0))){
                    // The phone is sent as interCode, a hyphen, then phone; for example, interCode
                    // 86 and phone 12345 give 86-12345.
                    authListPresenter.checkPhoneAndMis(interCode + "-" + phone, uname, Utils.buildDefaultRiskContext(this), null);
                }
                else if ("pwd".equals(authList.get(0))){
                    JTLoginActivity.startBackFromPwdAuth(this, 2, uname, phone);
                }
                else if ("face".equals(authList.get(0))){

                }
            }

        }
        else if (id == R.id.mBackBtn){
            finish();
        }
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showToast(String message) {
        Utils.logDebug(this, "checkedPhoneAndMisFailed 检查手机号和mis是否匹配失败" + message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void onPhoneAndMisCheckFailed() {
        Utils.logDebug(this, "检查手机号和mis是否匹配 需要图形验证码");
        ImgAuthCodeFragment imgAuthCodeFragment = ImgAuthCodeFragment.newInstance(uname);
        imgAuthCodeFragment.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                authListPresenter.checkPhoneAndMis(interCode + "-" + phone, uname, Utils.buildDefaultRiskContext(AuthActivity.this), null);
            }

            @Override
            public void onCancel() {

            }
        });
        // commitAllowingStateLoss lets the fragment be added even if this callback arrives after
        // the activity saved its state; the add is then lost on restore.
        getFragmentManager().beginTransaction()
                .add(imgAuthCodeFragment, "ImgAuthCodeFragment")
                .commitAllowingStateLoss();
    }

    /**
     * This callback opens the SMS code screen and passes phone, interCode, uname and a from value
     * of 2.
     */
    @Override
    public void showLoading() {
        Utils.logDebug(this, "检查手机号和mis是否匹配成功");
        Intent intent = new Intent(this, SmsCaptchaCodeActivity.class);
        intent.putExtra(SmsCaptchaCodeActivity.PHONE_NUMBER_KEY, phone);
        intent.putExtra(SmsCaptchaCodeActivity.COUNTRY_CODE_KEY, interCode);
        intent.putExtra(SmsCaptchaCodeActivity.ACCOUNT_KEY, uname);
        intent.putExtra(SmsCaptchaCodeActivity.FROM_KEY, 2);
        startActivity(intent);
    }

    @Override
    public void showErrorCode(String code, int errorCode) {

    }

    @Override
    public void showHint(String hostPath) {

    }

    @Override
    public void onLoginSuccess(LoginResponse loginResponse) {

    }

    @Override
    public void onRegisterSuccess(LoginResponse loginResponse) {

    }

    @Override
    public void showAccountInfo(String data) {

    }

    /**
     * Presenter errors appear only as a short toast of the message; the numeric code is not used.
     */
    @Override
    public void onError(int code, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void needDegraded() {

    }
}
