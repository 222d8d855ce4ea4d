/*
 * Runs a two-step "forgot password" flow in one container: an SMS-verification fragment first,
 * then a password-reset fragment. Each fragment casts its host to OnStepCallBack in onAttach;
 * onStepStart moves to the next fragment and onFinish closes the screen. The two steps share the
 * area code, phone and SMS code through a ModifyForgotPasswordViewModel scoped to this activity,
 * which the static getters and setters reach. The first step must write those values before it
 * calls onStepStart, because the reset step reads them when it submits.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.meituan.epassport.base.OnStepCallBack;
import com.meituan.epassport.base.StepCallbackHelper;
import com.meituan.epassport.manage.R;

import java.util.ArrayList;
import java.util.List;

public class EPassportModifyForgotPasswordActivity extends AppCompatActivity
        implements OnStepCallBack {

    /**
     * Holds one instance per step in flow order: index 0 is verification and index 1 is reset.
     * Only the entry at currentIndex is attached to the container.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private int currentIndex;

    /**
     * The reset fragment reads these two extras from this activity's intent and shows them above
     * its inputs when they are non-empty.
     */
    public static Intent createIntent(Context context, String firstTips, String secondTips) {
        Intent intent = new Intent(context, EPassportModifyForgotPasswordActivity.class);
        intent.putExtra("first_tips", firstTips);
        intent.putExtra("second_tips", secondTips);
        return intent;
    }

    /**
     * After recreation the FragmentManager has already re-attached the old fragment, so fresh
     * instances are built and the restored one takes the slot matching its type. This keeps
     * currentIndex right for the next onStepStart. For example, a restored reset fragment gives
     * index 1, and a later onStepStart makes it 2, which is not below 2, so nothing is replaced.
     */
    private void restoreFragments(Fragment restored) {
        fragments.add(new ModifyForgotVerifySmsFragment());
        fragments.add(new ModifyForgotResetPasswordFragment());
        currentIndex = restored instanceof ModifyForgotResetPasswordFragment ? 1 : 0;
        fragments.set(currentIndex, restored);
    }

    private void initFragments() {
        fragments.add(new ModifyForgotVerifySmsFragment());
        fragments.add(new ModifyForgotResetPasswordFragment());
        currentIndex = 0;
        // commitAllowingStateLoss avoids the exception a plain commit throws once state has been
        // saved, at the cost of losing this transaction if the state is later restored.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragments.get(0))
                .commitAllowingStateLoss();
    }

    @Override
    public void onStepStart() {
        // The index is raised before the bounds check, so a call past the last step changes no
        // fragment but still raises the counter.
        currentIndex++;
        if (currentIndex < fragments.size()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragments.get(currentIndex))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onStepRetry() {
        StepCallbackHelper.attach(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        // Even with saved state the container can be empty; a null result then falls back to a
        // fresh start.
        Fragment restored = savedInstanceState == null ? null
                : getSupportFragmentManager().findFragmentById(R.id.container);
        if (restored == null) {
            initFragments();
        } else {
            restoreFragments(restored);
        }
    }

    /**
     * ViewModelProviders.of(activity) returns the same instance for the same activity, so values
     * set by one fragment are read back by the other. The values also survive configuration
     * changes.
     */
    public static int getInterCode(FragmentActivity activity) {
        ModifyForgotPasswordViewModel viewModel = ViewModelProviders.of(activity)
                .get(ModifyForgotPasswordViewModel.class);
        return viewModel.getInterCode();
    }

    public static String getPhone(FragmentActivity activity) {
        ModifyForgotPasswordViewModel viewModel = ViewModelProviders.of(activity)
                .get(ModifyForgotPasswordViewModel.class);
        return viewModel.getPhone();
    }

    public static String getSmsCode(FragmentActivity activity) {
        ModifyForgotPasswordViewModel viewModel = ViewModelProviders.of(activity)
                .get(ModifyForgotPasswordViewModel.class);
        return viewModel.getSmsCode();
    }

    public static void setInterCode(FragmentActivity activity, int code) {
        ModifyForgotPasswordViewModel viewModel = ViewModelProviders.of(activity)
                .get(ModifyForgotPasswordViewModel.class);
        viewModel.setInterCode(code);
    }

    public static void setPhone(FragmentActivity activity, String phone) {
        ModifyForgotPasswordViewModel viewModel = ViewModelProviders.of(activity)
                .get(ModifyForgotPasswordViewModel.class);
        viewModel.setPhone(phone);
    }

    public static void setSmsCode(FragmentActivity activity, String code) {
        ModifyForgotPasswordViewModel viewModel = ViewModelProviders.of(activity)
                .get(ModifyForgotPasswordViewModel.class);
        viewModel.setSmsCode(code);
    }
}
