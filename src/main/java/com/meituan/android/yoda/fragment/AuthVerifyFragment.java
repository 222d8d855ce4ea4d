/*
 * Shows a guide page for identity verification through an external authentication app, then sends
 * that app's result on for verification. onAttach casts the host activity to
 * IActivityLifecycleController and registers the fragment with it. onCreateView starts a launch
 * report, and onViewCreated calls initView, which requests page info. A successful response with
 * data fills orgId, appId and the hint texts, and only then attaches the button's click listener.
 * A click checks that the authentication app is installed and starts AuthActivity with request
 * code 208. The result arrives in onActivityResult, which either submits idCardAuthData through
 * requestVerify or shows a toast and reports a failure.
 */
package com.meituan.android.yoda.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.activity.AuthActivity;
import com.meituan.android.yoda.bean.CustomHint;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.IActivityLifecycleController;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IActivityLifecycleCallback;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.meituan.android.yoda.monitor.report.CatMonitorUtil;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 三方网络身份认证验证Fragment
 */
public class AuthVerifyFragment extends BaseFragment implements IActivityLifecycleCallback {

    // 默认值，接口返回prompt后会被覆盖
    private String appId = "0001";
    /**
     * Both this and appId go into the launch intent on click. They are replaced only when
     * parsePrompt succeeds, so a failed parse sends the defaults.
     */
    private String orgId = "00000001";
    /**
     * Never reassigned in this class, so the launch intent always carries type 0.
     */
    private int type = 0;

    /**
     * Looked up in initView. applyCustomHint null-checks the two text views because findViewById
     * returns null when the layout lacks the id.
     */
    private TextView guideTitleView;
    private TextView guideContentView;
    private BaseImageView guideImageView;
    private BaseButton verifyButton;

    /**
     * Set in onAttach from the host context. Registering with it is what brings activity results
     * back to this fragment.
     */
    IActivityLifecycleController lifecycleController;
    private String logTag = "AuthVerifyFragment";

    //上报techportal ModelClick
    private void reportTechportalClick() {
        // Called first in the button listener, before the install check, so a click is counted
        // even when the install guide opens instead of AuthActivity.
        Statistics.getChannel("techportal").writeModelClick(AppUtil.generatePageInfoKey(this), "b_techportal_3kvr063j_mc", null, getPageCid());
    }
    //打开网页浏览器跳转到该url下载安装App
    private void openInstallGuide() {
        // Any app that handles ACTION_VIEW may open the guide page. If there is none,
        // startActivity throws ActivityNotFoundException and the toast asks the user to copy the
        // link by hand.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://cdnrefresh.ctdidcii.cn/w1/WHClient_H5/Install/InstallGuide.html"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "无法打开浏览器，请手动复制下载链接到浏览器中进行下载", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The two guide texts are applied only when non-empty, so an empty hint keeps the layout's
     * default text. pageTitle goes to setTitle without that check.
     */
    private void applyCustomHint(CustomHint data) {
        if (data == null) {
            return;
        }
        // pageTitle 为页面主标题，operationHint 为"引导说明"模块的标题，infoHint 为"引导说明"模块的内容
        setTitle(data.pageTitle);
        if (guideTitleView != null && !TextUtils.isEmpty(data.operationHint)) {
            guideTitleView.setText(data.operationHint);
        }
        if (guideContentView != null && !TextUtils.isEmpty(data.infoHint)) {
            guideContentView.setText(data.infoHint);
        }
    }

    /**
     * Maps the string result codes from the authentication result intent to user-facing messages.
     * onActivityResult compares against SUCCESS to accept the data and against APP_NOT_INSTALLED
     * to open the install guide.
     */
    public enum AuthResult {
        // 成功
        SUCCESS("C0000000", "成功"),
        // 参数格式异常
        PARAMETER_ERROR("C0401001", "参数格式异常"),
        // 机构应用未授权或不匹配
        UNAUTHORIZED_OR_MISMATCH("C0402001", "机构应用未授权或不匹配"),
        // 数据处理异常
        DATA_PROCESSING_ERROR("C0405001", "数据处理异常"),
        // APP 尚未安装
        APP_NOT_INSTALLED("C0412002", "APP 尚未安装"),
        // 系统异常
        SYSTEM_ERROR("S0400001", "系统异常"),
        // 用户已取消
        USER_CANCELLED("C0412003", "用户已取消"),
        // 用户未登录
        USER_NOT_LOGGED_IN("C0412004", "用户未登录"),
        // 用户未注册
        USER_NOT_REGISTERED("C0412005", "用户未注册"),
        // 网络身份认证凭证未申领
        CERTIFICATE_NOT_ISSUED("C0412006", "网络身份认证凭证未申领"),
        // 网络身份认证凭证未授权
        CERTIFICATE_NOT_AUTHORIZED("C0412007", "网络身份认证凭证未授权"),
        // 网络异常
        NETWORK_ERROR("C0412008", "网络异常");

        private final String code;
        private final String message;


        AuthResult(String code, String message) {
            this.code = code;
            this.message = message;
        }
        /**
         * Linear search over all codes. A null or unrecognised code returns null, and
         * onActivityResult treats null as an unknown result.
         */
        public static String findMessageByCode(String code) {
            // The first constant whose code matches wins, and every code here is distinct. For
            // example, C0412008 yields the network error message.
            for (AuthResult activity : AuthResult.values()) {
                if (activity.getCode().equals(code)) {
                    return activity.getMessage();
                }
            }
            return null;
        }

        public String getCode() {
            return code;
        }
        public String getMessage() {
            return message;
        }
    }
    /**
     * Of the lifecycle callbacks in this class, only onActivityResult does any work; the others
     * are empty bodies.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 解析返回的Intent中的数据
        LogTracker.log(logTag,"onActivityResulted resultCode " + resultCode + ", requestCode: "+requestCode, true);
        // 只处理requestCode低16位为208的认证回调
        if (data == null || ((requestCode & 0xFFFF) != 208)) {
            return;
        }
        // resultCode1 is the string code from the authentication app. It is separate from the int
        // resultCode parameter, which is only logged.
        String resultCode1 = data.getStringExtra("resultCode");
        String resultDesc = data.getStringExtra("resultDesc");
        String idCardAuthData = data.getStringExtra("idCardAuthData");
        data.getStringExtra("certPwdData");
        data.getStringExtra("extrasData");
        AuthResult success = AuthResult.SUCCESS;
        LogTracker.log(logTag,"onActivityResulted Intent code: " + resultCode1 + ", resultDesc:"+resultDesc+", idCardAuthData empty:"+TextUtils.isEmpty(idCardAuthData), true);
        // Submission needs both the SUCCESS code and non-empty idCardAuthData. A SUCCESS code with
        // empty data falls to the else branch, which toasts the success message and reports 723.
        if (resultCode1 != null && success.getCode().equals(resultCode1) && !TextUtils.isEmpty(idCardAuthData)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("idCardAuthData", idCardAuthData);
            // The progress indicator stays up until one of the onVerify callbacks below calls
            // hideProgress.
            showProgress();
            submitAuthData(map);
            CatMonitorUtil.report("yoda_third_auth_callback", 722, 0, null);
        } else {
            // A null resultCode1 shows no toast and skips the install check, but it still reaches
            // the 723 report.
            if (resultCode1 != null) {
                String authResult = AuthResult.findMessageByCode(resultCode1);
                // 未知结果码使用通用提示；已知结果码使用AuthResult中的message
                if (authResult == null) {
                    // An unlisted code such as C9999999 gets this generic text. A listed code such
                    // as C0412006 gets its message from AuthResult, replacing the resultDesc the
                    // app returned.
                    resultDesc = "授权失败，请稍后再试";
                } else {
                    resultDesc = authResult;
                }
                // getActivity returns null once the fragment is detached, and the toast is then
                // skipped.
                if (getActivity() != null) {
                    Utils.showToastMessage(getActivity(), resultDesc);
                }
            }
            AuthResult appNotInstalled = AuthResult.APP_NOT_INSTALLED;
            // For APP_NOT_INSTALLED the user gets both its toast and the install guide.
            if (resultCode1 !=null && appNotInstalled.getCode().equals(resultCode1)) {
                openInstallGuide();
            }
            CatMonitorUtil.report("yoda_third_auth_callback", 723, 0, null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    void clearResources() {}

    /** The verify type of the group this page shows for. */
    @Override
    int getVerifyType() {
        return groupVerifyType();
    }

    @Override
    protected int getStyleType() {
        return 0;
    }

    @Override
    protected void onReset(boolean reset) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Called from onViewCreated. The click listener is set only inside onSuccess when the response
     * data is non-null. Until then, and after an error, this method gives the button no click
     * handling.
     */
    public void initView(View view) {
        LogTracker.log(logTag,"initView", true);
        guideTitleView = view.findViewById(R.id.yoda_auth_guide_title);
        guideContentView = view.findViewById(R.id.yoda_auth_guide_content);
        guideImageView = view.findViewById(R.id.yoda_auth_guide_img);
        verifyButton = view.findViewById(R.id.btn_auth_verify);
        bindBid(verifyButton, "b_techportal_3kvr063j_mc");

        // 受全局设置影响着色
        if (!UIConfigEntrance.getInstance().useDefaultTextColor()) {
            int enableColor = UIConfigEntrance.getInstance().getCursorColor();
            guideImageView.setColorFilter(enableColor);
        }

        // Both onSuccess and onError hide this progress indicator.
        showProgress();
        IRequestListener<YodaResult> callback = new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult info) {
                hideProgress();
                LogTracker.log(logTag,"initView info YodaResult " + info.toString(), true);
                Map<String, Object> data = info.data;
                if (data != null) {
                    try {
                        // Failures here are caught, so the listener below is still attached. It
                        // launches with whatever orgId and appId held when the exception occurred.
                        Prompt prompt = parsePrompt(info, Map.class);
                        orgId = prompt.orgId;
                        appId = prompt.appId;
                        applyCustomHint(prompt.customHint);
                    } catch (Exception e) {
                        LogTracker.log(logTag,"initView Exception " + e.getMessage(), true);
                        reportLaunchStatus("yoda_auth_verify_page_launch_status", null, true, 703);
                        e.printStackTrace();
                    }
                    verifyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LogTracker.log(logTag,"initView onClick ", true);
                            reportTechportalClick();
                            // 检测是否已安装应用
                            try {
                                // getPackageInfo throws NameNotFoundException when the package is
                                // absent. That path opens the guide and returns before
                                // AuthActivity is started.
                                PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo("cn.cyberIdentity.certification", PackageManager.GET_ACTIVITIES);
                                if (packageInfo == null) {
                                    openInstallGuide();
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                LogTracker.log(logTag,"PackageManager.NameNotFoundException " + e.getMessage(), true);
                                openInstallGuide();
                                return;
                            }
                            Intent intent = new Intent();
                            // Starts AuthActivity inside this app's own package. bizSeq is the
                            // info request's requestCode string, not the 208 result code.
                            intent.setClassName(getActivity().getPackageName(), AuthActivity.class.getName());
                            intent.putExtra("orgId", orgId);
                            intent.putExtra("appId", appId);
                            intent.putExtra("type", type);
                            intent.putExtra("bizSeq", requestCode);
                            // The request code 208 must match the check in onActivityResult, or
                            // the result is ignored.
                            startActivityForResult(intent, 208);
                        }
                    });
                } else {
                    // Null data means no prompt and no click listener, so the launch is reported
                    // as 703.
                    reportLaunchStatus("yoda_auth_verify_page_launch_status", null, true, 703);
                }
                // Every success path finishes the launch report, after any 703 status set above.
                finishLaunchReport("yoda_auth_verify_page_launch_status", null);
            }

            @Override
            public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                LogTracker.log(logTag,"initView info onError: "+ error.message + ", requestCode: "+requestCode, true);
                hideProgress();
                // Passing false here: an info request's error that the page may retry shows no
                // message.
                handleError(requestCode, error, false);
                // Errors that end the verification for good are reported as 704; all others are reported as
                // 703.
                if (Strategy.isFailCode(error.code)) {
                    reportLaunchStatus("yoda_auth_verify_page_launch_status", null, true, 704);
                } else {
                    reportLaunchStatus("yoda_auth_verify_page_launch_status", null, true, 703);
                }
                finishLaunchReport("yoda_auth_verify_page_launch_status", null);
            }
        };
        // Sends the info request with null parameters. The callback above carries out the rest of
        // the page setup.
        requestInfo(null, callback);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Started before inflation and finished in initView's callbacks, so the report spans the
        // time from view creation to the info response.
        startLaunchReport("yoda_auth_verify_page_launch_status", null);
        return inflater.inflate(R.layout.yoda_auth_fragment_layout, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    String getPageCid() {
        return "c_techportal_2y669ty2";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement IActivityLifecycleController, or this cast throws
        // ClassCastException. Registering here is what routes activity results to
        // onActivityResult.
        lifecycleController = (IActivityLifecycleController) context;
        lifecycleController.register(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void submitAuthData(HashMap<String, String> authDataMap) {
        // Sends the auth data through requestVerify with the inherited verifyListener. The only
        // caller here is onActivityResult, after a SUCCESS result with data.
        requestVerify(authDataMap, verifyListener);
    }

    @Override
    protected void onVerifyError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
        hideProgress();
        // Processing is given the error first. A toast is shown only when handleError returns
        // false (it shows none itself), so the user sees the message once.
        boolean needFinishPv = handleError(requestCode, error, false);
        if (!needFinishPv) {
            Utils.showToastMessage(getActivity(), error.message);
        }
    }

    @Override
    protected void onVerifySuccess(String requestCode, String successMsg) {
        hideProgress();
        // Only logs and shows a success toast; nothing here closes the page.
        Log.d(logTag,
                "onYodaResponse: verify success,time=" + System.currentTimeMillis() + ",thread=" + Thread.currentThread().getName());
        Utils.showToast(getActivity(), R.string.yoda_verify_success_string);
    }


    @Override
    protected void onVerifyNext(String requestCode, int verifyType, @Nullable Bundle actionData) {
        // This and the callbacks that follow only clear the progress indicator shown before
        // submitAuthData.
        hideProgress();
    }

    protected void handleRequestStart(String requestCode) {
        hideProgress();
    }

    @Override
    protected void onVerifyCancel(String requestCode) {
        hideProgress();
    }

    @Override
    protected void onVerifyRedirect(String requestCode, int position, @Nullable Bundle actionData) {
        hideProgress();
    }
}
