/*
 * Hosts the three-step find-password flow. It picks a step sequence from the launch type, shows
 * one fragment at a time in the container, and returns a result when the last step reports
 * success. onCreate reads the launch type, builds the fragments and step titles in setupSteps,
 * then shows index 0; each onStepStart from a fragment moves forward one index, and onFinish
 * returns the login name. Data passed between steps lives in an activity-scoped ForgotViewModel,
 * reached only through the static getters and setters at the end, so every fragment of this
 * activity shares one instance. The call order readLaunchType, setupSteps, showCurrentStep matters
 * because each relies on fields the one before sets.
 */
package com.meituan.epassport.manage.forgot.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.meituan.epassport.base.OnStepCallBack;
import com.meituan.epassport.base.StepCallbackHelper;
import com.meituan.epassport.base.dialog.SimpleDialogFragment;
import com.meituan.epassport.base.extra.Utils;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.StepView;
import com.meituan.epassport.manage.forgot.ForgotViewModel;
import com.meituan.epassport.manage.forgot.model.AccInfo;
import com.meituan.epassport.manage.plugins.EPassportManagerPlugins;

import java.util.ArrayList;
import java.util.List;

public class EPassportFindPasswordActivity extends AppCompatActivity implements OnStepCallBack {

    /**
     * Filled once by setupSteps; indices 0 to 2 match the positions the StepView shows.
     */
    private List<Fragment> fragments;
    private StepView.StepAdapter stepAdapter;
    /**
     * Launch type, kept to 1 or 2 by readLaunchType; 1 starts from account entry and 2 starts from
     * phone verification.
     */
    private int step = 1;
    /**
     * Index into fragments of the step on screen; it only moves forward.
     */
    private int currentStep = 0;
    private StepView stepView;
    private SimpleActionBar actionBar;

    private void setupSteps() {
        fragments = new ArrayList<>();
        Fragment fragment;
        // No default branch is needed: readLaunchType leaves step at 1 or 2 before this runs, so
        // fragments and stepAdapter are always filled.
        switch (step) {
            case 1: {
                // Launch type 1 runs verify account, then verify by SMS, then reset password. Each
                // fragment gets the launch type so its tracking and reset call match this flow.
                fragment = EPassportVerifyAccountFragment.newInstance(step);
                fragments.add(fragment);
                fragment = EPassportVerifySmsForAccountFragment.newInstance(step);
                fragments.add(fragment);
                fragment = EPassportResetPasswordFragment.newInstance(step);
                fragments.add(fragment);
                actionBar.setTitle(EpassportTextUtils.translate("ep_sdk_forget_password", StringUtils.getAppString(R.string.epassport_forget_password)));
                stepAdapter = new StepView.StepAdapter() {
                    String[] titles = new String[]{EpassportTextUtils.translate("ep_sdk_enter_account", "输入账号")
                            , EpassportTextUtils.translate("ep_sdk_verify_phone_number", "验证手机号")
                            , EpassportTextUtils.translate("ep_sdk_reset_password", "重设密码")};

                    @Override
                    public String getTitle(int position) {
                        // Positions past the three titles give null instead of an index exception.
                        return position < titles.length ? titles[position] : null;
                    }

                    @Override
                    public int getCount() {
                        return 3;
                    }
                };
                break;
            }
            case 2: {
                // Launch type 2 runs verify by SMS, then pick an account from the list, then reset
                // password; the list step stores the chosen account's ticket, which the reset step
                // submits.
                fragment = EPassportVerifySmsFragment.newInstance(step);
                fragments.add(fragment);
                fragment = EPassportAccountInfoListFragment.newInstance(step);
                fragments.add(fragment);
                fragment = EPassportResetPasswordFragment.newInstance(step);
                fragments.add(fragment);

                actionBar.setTitle(EpassportTextUtils.translate("ep_sdk_forget_account_and_password"
                        , StringUtils.getAppString(R.string.epassport_forget_acc_pw)));
                stepAdapter = new StepView.StepAdapter() {
                    String[] titles = new String[]{EpassportTextUtils.translate("ep_sdk_verify_phone_number", "验证手机号")
                            , EpassportTextUtils.translate("ep_sdk_select_account", "选择账号")
                            , EpassportTextUtils.translate("ep_sdk_reset_password", "重设密码")};

                    @Override
                    public String getTitle(int position) {
                        return position < titles.length ? titles[position] : null;
                    }

                    @Override
                    public int getCount() {
                        return 3;
                    }
                };
                break;
            }
        }
        // Runs after the switch, so both flows get back navigation and the adapter built for the
        // chosen launch type.
        actionBar.setupBackNavigation();
        stepView.setAdapter(stepAdapter);
    }

    /**
     * 读取启动类型
     */
    private void readLaunchType() {
        //解析uri数据
        if (getIntent() != null && getIntent().getData() != null) {
            try {
                // For a URI launch, the "launch_type" query value is parsed. A missing or empty
                // value falls back to "1" through getParam, and text such as "abc" throws
                // NumberFormatException and also becomes 1.
                step = Integer.parseInt(getParam("launch_type", String.valueOf(1)));
            } catch (NumberFormatException e) {
                step = 1;
            }
        }
        //取Intent数据
        else {
            // For an Intent launch, the int extra is read, defaulting to 1.
            step = getIntent().getIntExtra("launch_type", 1);
        }
        // Any other value, e.g. 3 from "?launch_type=3", is forced back to 1.
        if (step != 1 && step != 2) {
            step = 1;
        }
    }

    /**
     * 显示当前的Fragment
     */
    private void showCurrentStep() {
        // The keyboard is hidden before switching so it does not stay up over the next fragment.
        Utils.hideKeyboardFor(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The first fragment appears without the slide; later steps slide in from the right.
        if (currentStep != 0)
            transaction.setCustomAnimations(R.anim.epassport_in_from_right, R.anim.epassport_out_to_left);
        // replace removes the previous step's fragment. commitAllowingStateLoss lets the commit go
        // through even after the activity's state was saved, where commit would throw.
        transaction.replace(R.id.container, fragments.get(currentStep), null).commitAllowingStateLoss();
        stepView.setStepPosition(currentStep);
    }

    @Override
    public void onStepStart() {
        // Clamped at the last index: with three fragments, calls move 0 to 1 to 2, and any further
        // call shows index 2 again.
        if (currentStep < fragments.size() - 1) {
            currentStep++;
        }
        showCurrentStep();
    }

    @Override
    public void onStepRetry() {
        StepCallbackHelper.attach(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 被系统重建时直接关闭页面
        if (savedInstanceState != null) {
            finish();
        }
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_find_pass);
        stepView = findViewById(R.id.step_header);
        actionBar = findViewById(R.id.action_bar);

        // Order matters: setupSteps needs step and the views found above, and showCurrentStep
        // needs the fragments list.
        readLaunchType();
        setupSteps();
        showCurrentStep();
    }

    @Override
    public void onFinish() {
        Intent resultIntent = new Intent();
        // The result carries the login name from the shared ViewModel and is set before the hook
        // runs, so the caller receives it whether or not the hook takes over.
        resultIntent.putExtra("login", getLoginName(this));
        setResult(Activity.RESULT_OK, resultIntent);
        boolean isHandledByHook = EPassportManagerPlugins.getForgotHook().onFindPasswordSuccess(this);
        // When the hook handles success, no dialog is shown and this method does not finish the
        // activity.
        if (isHandledByHook) {
            return;
        }
        SimpleDialogFragment dialogFragment = new SimpleDialogFragment.Builder()
                .setContent(EpassportTextUtils.translate("ep_sdk_modification_successful_please_use"
                        , StringUtils.getAppString(R.string.epassport_modify_success_hint)))
                .setRightText(EpassportTextUtils.translate("ep_sdk_i_know", StringUtils.getAppString(R.string.epassport_i_know)))
                .setListener(new SimpleDialogFragment.OnDialogBtnClickListener() {

                    @Override
                    public void onLeftClick(View view, DialogFragment dialog) {
                    }

                    @Override
                    public void onRightClick(View view, DialogFragment dialog) {
                        dialog.dismiss();
                        EPassportFindPasswordActivity.this.finish();
                    }
                }).build();
        // Not cancelable, so the only way out is the right button, which dismisses the dialog and
        // closes the activity.
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager(), "FindPasswordSuccess");
    }

    /**
     * Returns defaultValue when there is no intent, no URI data, or the query value is missing or
     * empty; e.g. "?launch_type=" yields the default.
     */
    protected String getParam(String param, String defaultValue) {
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            String param_value = intent.getData().getQueryParameter(param);
            if (TextUtils.isEmpty(param_value)) {
                return defaultValue;
            } else {
                return param_value;
            }
        }
        return defaultValue;
    }

    /**
     * ViewModelProviders.of(activity) returns the ViewModel scoped to that activity, so these
     * helpers work from any fragment attached to it and all of them see the same state.
     */
    public static AccInfo getAccInfo(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(ForgotViewModel.class).getAccInfo();
    }

    public static String getLoginName(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(ForgotViewModel.class).getAccount();
    }

    /**
     * Reads the verify-code slot, the same slot setPhone writes.
     */
    public static String getPhone(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(ForgotViewModel.class).getVerifyCode();
    }

    /**
     * Reads the ViewModel's phone slot, the same one setResetTicket writes;
     * EPassportResetPasswordFragment sends this value with the login name in the launch-type-1
     * reset.
     */
    public static String getVerifyTicket(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(ForgotViewModel.class).getPhone();
    }

    /**
     * Reads the token slot written by setAccountTicket, which the account list step calls with the
     * chosen account's ticket.
     */
    public static String getResetTicket(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(ForgotViewModel.class).getToken();
    }

    public static void setAccInfo(FragmentActivity activity, AccInfo accInfo) {
        ViewModelProviders.of(activity).get(ForgotViewModel.class).setAccInfo(accInfo);
    }

    public static void setLoginName(FragmentActivity activity, String login) {
        ViewModelProviders.of(activity).get(ForgotViewModel.class).setAccount(login);
    }

    public static void setPhone(FragmentActivity activity, String number) {
        ViewModelProviders.of(activity).get(ForgotViewModel.class).setVerifyCode(number);
    }

    public static void setResetTicket(FragmentActivity activity, String ticket) {
        ViewModelProviders.of(activity).get(ForgotViewModel.class).setPhone(ticket);
    }

    public static void setAccountTicket(FragmentActivity activity, String ticket) {
        ViewModelProviders.of(activity).get(ForgotViewModel.class).setToken(ticket);
    }
}
