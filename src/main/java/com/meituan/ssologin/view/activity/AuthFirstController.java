/*
 * Runs the first authentication step for an account on behalf of a host FragmentActivity.
 * startAuth stores interCode, phone, uname and the factor list, normalises the factor codes, and
 * picks a method from the first factor only. SMS goes through a phone check, password returns to
 * JTLoginActivity, and face or trusted device call getYodaCode on AuthListPresenter. The presenter
 * reports back through the IAuthListView methods here, which show the image captcha, the SMS code
 * screen, the Yoda face flow or web pages, or pass on login results. Those callbacks read the
 * fields that startAuth sets, so startAuth must run first.
 */
package com.meituan.ssologin.view.activity;

import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.YodaUIConfig;
import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.presenter.AuthListPresenter;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.business.AcHelper;
import com.meituan.ssologin.view.api.IAuthListView;
import com.meituan.ssologin.view.fragment.ImgAuthCodeFragment;

import java.util.List;

import org.json.JSONObject;

public class AuthFirstController implements IAuthListView{
    private FragmentActivity activity;
    /**
     * Passed to getYodaCode in startAuth and compared in showErrorCode. Any value other than
     * TYPE_FACE takes the device branch.
     */
    public static final int TYPE_FACE = 1;
    public static final int TYPE_TRUSTED_DEVICE = 2;
    private String interCode;
    private String phone;
    private String uname;
    private AuthListPresenter authListPresenter;
    private List<AuthFactor> factorList;

    public AuthFirstController(FragmentActivity activity) {
        this.activity = activity;
        // The presenter holds this controller as its view, so its results arrive in the methods
        // below.
        authListPresenter = new AuthListPresenter(this);
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showToast(String message) {
        hideProgress();
        Utils.logDebug("AuthFirstController", "checkedPhoneAndMisFailed 检查手机号和mis是否匹配失败" + message);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void onPhoneAndMisCheckFailed() {
        hideProgress();
        Utils.logDebug("AuthFirstController", "检查手机号和mis是否匹配 需要图形验证码");
        // Confirming the captcha retries the check with the same interCode-phone string and a new
        // risk context. Cancelling does nothing.
        ImgAuthCodeFragment imgAuthCodeFragment = ImgAuthCodeFragment.newInstance(uname);
        imgAuthCodeFragment.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
            @Override
            public void onConfirm() {
                authListPresenter.checkPhoneAndMis(interCode + "-" + phone, uname, Utils.buildDefaultRiskContext(activity), null);
            }

            @Override
            public void onCancel() {

            }
        });
        // Uses the activity's platform fragment manager rather than the androidx one.
        // commitAllowingStateLoss lets the add go ahead after state is saved.
        activity.getFragmentManager().beginTransaction()
                .add(imgAuthCodeFragment, "ImgAuthCodeFragment")
                .commitAllowingStateLoss();
    }

    @Override
    public void showLoading() {
        hideProgress();
        Utils.logDebug("AuthFirstController", "检查手机号和mis是否匹配成功");
        Intent intent = new Intent(activity, SmsCaptchaCodeActivity.class);
        intent.putExtra(SmsCaptchaCodeActivity.PHONE_NUMBER_KEY, phone);
        intent.putExtra(SmsCaptchaCodeActivity.COUNTRY_CODE_KEY, interCode);
        intent.putExtra(SmsCaptchaCodeActivity.ACCOUNT_KEY, uname);
        intent.putExtra(SmsCaptchaCodeActivity.FROM_KEY, 2);
        activity.startActivity(intent);
    }

    /**
     * Here code is treated as a Yoda request code: it starts the Yoda confirm flow and, once that
     * returns a result, sends it to the presenter for verification according to type.
     */
    @Override
    public void showErrorCode(String code, final int type) {
        hideProgress();
        try {
            // UI options for the Yoda page: a FAQ entry with its title and colour, plus cancel and
            // error actions that open the assist page for uname. If building this fails, the
            // failure is logged and the partly filled object is still used.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("faceFaqShowFaqEntry", true);
                jsonObject.put("faceFaqActionTitle", "人脸认证遇到问题");
                jsonObject.put("faceFaqActionTitleColor", "#FE8C00");
                jsonObject.put("cancelActionJumpURL", "ssologin://www.sso-portal.example/jiaotu/commonweb?openinapp=1&type=assist&account=" + uname);
                jsonObject.put("errorActionJumpURL", "ssologin://www.sso-portal.example/jiaotu/commonweb?openinapp=1&type=assist&account=" + uname);
                jsonObject.put("errorActionTitle", "无法识别");
                jsonObject.put("cancelActionTitle", "无法识别");
            } catch (Exception e) {
                Utils.logException(e);
            }
            YodaConfirm.getInstance(activity,
                    new YodaResponseListener() {
                        @Override
                        public void onYodaResponse(String requestCode, String extra) {
                            // TYPE_FACE calls verifyFace. Every other type, including
                            // TYPE_TRUSTED_DEVICE, calls verifyDeviceFace with the same arguments.
                            if (type == TYPE_FACE) {
                                authListPresenter.verifyFace(uname, requestCode, extra, Utils.buildDefaultRiskContext(activity));
                            } else {
                                authListPresenter.verifyDeviceFace(uname, requestCode, extra, Utils.buildDefaultRiskContext(activity));
                            }
                            Utils.logDebug("AuthFirstController", "onYodaResponse:" + requestCode + "-" + extra + "&type=" + type);
                        }

                        // Cancelling or failing the Yoda flow is only logged; nothing else
                        // changes.
                        @Override
                        public void onCancel(String requestCode) {
                            Utils.logDebug("AuthFirstController", "onCancel:" + requestCode);
                        }

                        @Override
                        public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                            Utils.logDebug("AuthFirstController", "onError:" + requestCode + "---" + error.message);
                        }
                    })
                    .registerBusinessUIConfig(YodaUIConfig.create().setUiConfigJson(jsonObject).setToolbarTitle("登录认证"))
                    .startConfirm(code);
        } catch (Exception e) {
            // Any exception while setting up or starting Yoda is logged rather than thrown back to
            // the presenter.
            Utils.logException(e);
        }
    }

    @Override
    public void showHint(String hostPath) {
        hideProgress();
        // Opens hostPath in the in-app web view.
        CommonWebViewActivity.startWithHostPath(activity, hostPath);
    }

    @Override
    public void onLoginSuccess(LoginResponse loginResponse) {
        Utils.logDebug(this, "yoda人脸登录成功");
        // Inside JTLoginActivity, the response goes to its token login. Any other host converts
        // the login data to JSON and starts the login activity through AcHelper, logging any
        // failure.
        if (activity instanceof JTLoginActivity) {
            ((JTLoginActivity) activity).onLoginWithToken(loginResponse, "");
        } else {
            try {
                hideProgress();
                String data = AcHelper.loginDataToJson(loginResponse.getData());
                AcHelper.startLoginActivity(activity, data);
            } catch (Exception e) {
                Utils.logException(e);
            }
        }
    }

    @Override
    public void onRegisterSuccess(LoginResponse loginResponse) {
        Utils.logDebug("AuthFirstController", "设备认证登录成功");
        // Same split as onLoginSuccess, but a host other than JTLoginActivity opens the
        // device-trust success screen instead.
        if (activity instanceof JTLoginActivity) {
            ((JTLoginActivity) activity).onLoginWithToken(loginResponse, "");
        } else {
            try {
                hideProgress();
                String data = AcHelper.loginDataToJson(loginResponse.getData());
                DeviceTrustSuccessActivity.start(activity, data);
            } catch (Exception e) {
                Utils.logException(e);
            }
        }

    }

    @Override
    public void showAccountInfo(String accountInfo) {
        hideProgress();
        CommonWebViewActivity.openLinkFromPopup(activity, accountInfo);
    }

    public void startAuth(String interCode, String phone, String uname, List<AuthFactor> factorList) {
        this.interCode = interCode;
        this.phone = phone;
        this.uname = uname;
        this.factorList = factorList;
        // A null or empty list does nothing. Otherwise only the first factor is used, and its code
        // is compared ignoring case after conversion; for example, SmsCode becomes smsCode and
        // takes the first branch. The first factor's code must not be null.
        if (factorList != null && factorList.size() > 0) {
            convertFactorCodes(factorList);
            AuthFactor factor = factorList.get(0);
            if (factor.getCode().equalsIgnoreCase("smsCode")) {
                authListPresenter.checkPhoneAndMis(this.interCode + "-" + phone, this.uname, Utils.buildDefaultRiskContext(activity), null);
            } else if (factor.getCode().equalsIgnoreCase("pwd")) {
                JTLoginActivity.startBackFromPwdAuth(activity, 2, this.uname, phone);
            } else if (factor.getCode().equalsIgnoreCase("TrustedDevice")) {
                // TrustedDevice is not renamed by convertFactorCodes, so it is matched by its
                // original name.
                authListPresenter.getYodaCode(this.uname, Utils.buildDefaultRiskContext(activity), TYPE_TRUSTED_DEVICE);
            } else if (factor.getCode().equalsIgnoreCase("face")) {
                authListPresenter.getYodaCode(this.uname, Utils.buildDefaultRiskContext(activity), TYPE_FACE);
            }
        }
    }

    /**
     * Renames codes in place, so the caller's AuthFactor objects keep the short codes afterwards.
     * AccountPwd becomes pwd, FaceRecognition becomes face, SmsCode becomes smsCode, and all other
     * codes stay unchanged.
     */
    private void convertFactorCodes(List<AuthFactor> factorList) {
        for (AuthFactor factor : factorList) {
            if ("AccountPwd".equals(factor.getCode())) {
                factor.setCode("pwd");
            }
            if ("FaceRecognition".equals(factor.getCode())) {
                factor.setCode("face");
            }
            if ("SmsCode".equals(factor.getCode())) {
                factor.setCode("smsCode");
            }
        }
    }

    @Override
    public void onError(int code, String msg) {
        // Presenter errors appear as a short toast of the message; the numeric code is ignored.
        hideProgress();
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void needDegraded() {

    }
}
