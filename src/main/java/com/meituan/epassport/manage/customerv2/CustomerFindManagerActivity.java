/*
 * Runs a multi-step phone-number change flow as one activity that swaps fragments in
 * R.id.container. onCreate copies the FindAccountViewModel from the intent into
 * FindAccountViewModelManager, then builds the fragment list from its work type. The normal flow
 * gets three fragments; rebind and forgot-password get two, verification and phone binding, and
 * start one step further along the four-step indicator. Fragments drive the flow through
 * OnCustomerFindStepCallBack, and fragmentIndex and stepPosition move together so their offset
 * stays fixed. The back key and the action bar's back icon both go through goToPreviousStep.
 */
package com.meituan.epassport.manage.customerv2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.LogUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.StepViewV2;
import com.meituan.epassport.manage.customer.IBackPressed;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customerv2.bindphone.FindAccountBindPhoneFragment;
import com.meituan.epassport.manage.customerv2.findaccount.FindAccountManagerFragment;
import com.meituan.epassport.manage.customerv2.verification.FindAccountVerificationFragment;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModel;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class CustomerFindManagerActivity extends AppCompatActivity implements OnCustomerFindStepCallBack{

    private static final String TAG = "CustomerFindManagerActivity";

    private static final String EXTRA_CUSTOMER_INFO = "customer_info";

    /**
     * 当前显示的 fragment 在列表中的位置
     */
    private int fragmentIndex;

    /**
     * 当前在前台显示的步骤的位置
     */
    private int stepPosition;

    private StepViewV2 stepView;

    private StepViewV2.StepAdapter stepAdapter;

    private SimpleActionBar actionBar;

    private TextView tipsView;

    /**
     * Starts the normal flow: a fresh model with WorkType.NORMAL, so all three fragments are used
     * and the flow begins at step 0 with the tips visible.
     */
    public static Intent createIntent(Context context) {
        FindAccountViewModel findAccountViewModel = new FindAccountViewModel();
        findAccountViewModel.setWorkType(WorkType.NORMAL);

        Intent intent = createIntentWithModel(context, findAccountViewModel);
        return intent;
    }

    private List<Fragment> fragments = new ArrayList<>();


    private void initView() {
        // Falls back to the built-in text when the theme supplies null or an empty string, since
        // TextUtils.isEmpty treats both alike.
        String bizTips = BizThemeManager.theme.getCustomerFindTips();
        if (TextUtils.isEmpty(bizTips)) {
            bizTips = "仅支持修改超级管理员账号";
        }
        tipsView.setText(bizTips);
    }

    public static Intent createIntentWithModel(Context context, FindAccountViewModel findAccountViewModel) {
        Intent intent = new Intent(context, CustomerFindManagerActivity.class);
        intent.putExtra(EXTRA_CUSTOMER_INFO, findAccountViewModel);
        return intent;
    }

    /**
     * 回到上一个工作流程状态
     */
    @Override
    public void onStepBack() {
        goToPreviousStep();
    }

    private void goToPreviousStep(){
        // Ignores back while fragmentIndex is outside the list. That happens after onStepForward
        // from the last fragment: the normal flow then sits at fragmentIndex 3 and step 3, and
        // back has no effect from there.
        if (fragmentIndex < 0 || fragmentIndex >= fragments.size()){
            return;
        }

        /**
         * 当前显示的 fragment 实现了 IBackPressed 并拦截了返回事件时，不再处理。
         */
        if(fragments.get(fragmentIndex) instanceof IBackPressed){
            if(((IBackPressed)fragments.get(fragmentIndex)).interceptBack()){
                return;
            }
        }
        // An empty back stack means the first fragment is showing, so back closes the activity
        // instead of stepping.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0){
            finish();
        }else{
            try {
                // 返回上一个页面
                getSupportFragmentManager().popBackStack();

                // Both counters drop by one with the pop, keeping the list index and the indicator
                // matched to the fragment shown. popBackStack runs asynchronously and undoes the
                // hide/show transaction of the matching forward move.
                fragmentIndex--;
                stepPosition--;
                stepView.setStepPosition(stepPosition);
                updateTipsVisibility();
            }catch (NoSuchElementException nse){
                /**
                 * 捕获异常并关闭页面，防止 crash。
                 */
                finish();
            }
        }
    }

    private void initActionBar() {
        // Goes through the overridden setTitle, so actionBar must already be assigned by this
        // point.
        setTitle("修改手机号");
        actionBar.setLeftIcon(ContextCompat.getDrawable(this, BizThemeManager.theme.getBackIcon()));
        actionBar.setLeftOnClickListener(this::onNavigationClicked);
    }

    private void initFragments() {
        WorkType workType =  FindAccountViewModelManager.getWorkType(this);
        // Rebind and forgot-password skip the account-confirmation fragment, so their list holds
        // two fragments instead of three.
        if (workType == WorkType.REBIND || workType == WorkType.FORGET_PASSWORD) {
            // rebind/forgetPassword
            fragments.add(new FindAccountVerificationFragment());
            fragments.add(new FindAccountBindPhoneFragment());
        } else {
            // customer manager
            fragments.add(new FindAccountManagerFragment());
            fragments.add(new FindAccountVerificationFragment());
            fragments.add(new FindAccountBindPhoneFragment());
        }

        if (fragments.size() == 0) {
            finish();
            return;
        }

        // The first fragment is added directly, with no back-stack entry. This is what lets
        // goToPreviousStep treat an empty back stack as being on the first screen.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragments.get(0))
                .commitAllowingStateLoss();

        // The indicator is offset from the list index: the normal flow maps fragments 0, 1, 2 to
        // steps 0, 1, 2, while rebind and forgot-password map fragments 0, 1 to steps 1, 2.
        if (workType == WorkType.REBIND || workType == WorkType.FORGET_PASSWORD) {
            stepPosition = 1;
        } else {
            stepPosition = 0;
        }
        fragmentIndex = 0;
        stepView.setStepPosition(stepPosition);

        updateTipsVisibility();
    }

    private void initStepView() {
        stepAdapter = new StepViewV2.StepAdapter() {
            // There are four titles but at most three fragments; step 3 is reached only by
            // stepping forward past the last fragment.
            String[] titles = {"确认账号", "身份验证", "绑定新号码", "修改完成"};

            @Override
            public String getTitle(int position) {
                if (position < titles.length) {
                    return titles[position];
                }

                return null;
            }

            @Override
            public int getCount() {
                return 4;
            }
        };
        stepView.setAdapter(stepAdapter);
    }

    private void updateTipsVisibility() {
        // Tips show only on step 0, and only the normal flow's first fragment occupies that step.
        if (stepPosition == 0) {
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * 将入口处传入的信息存入 Manager 中
     */
    private void readIntentModel() {
        FindAccountViewModel findAccountViewModel = (FindAccountViewModel) getIntent()
                .getSerializableExtra(EXTRA_CUSTOMER_INFO);
        // With no extra nothing is copied. initFragments then reads whatever work type the manager
        // holds, and any value other than REBIND or FORGET_PASSWORD, null included, selects the
        // three-fragment flow.
        if(findAccountViewModel == null){
            return;
        }

        FindAccountViewModelManager.copyFrom(this, findAccountViewModel);
    }

    @Override
    public void onStepForward() {
        Fragment currentFragment = fragments.get(fragmentIndex);
        fragmentIndex++;
        stepPosition++;
        stepView.setStepPosition(stepPosition);
        updateTipsVisibility();

        // At the last fragment only the counters and the indicator advance; no transaction runs,
        // so the current fragment stays on screen.
        if (fragments.size() > fragmentIndex) {
            Fragment targetFragment = fragments.get(fragmentIndex);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            // Adds the target unless it is already attached; popping the back stack reverses this
            // add together with the hide and show.
            if (!targetFragment.isAdded()) {
                ft.add(R.id.container, targetFragment);
            }

            // addToBackStack records this hide/show so that goToPreviousStep's popBackStack can
            // reverse it, and commitAllowingStateLoss commits even after state has been saved.
            ft.hide(currentFragment).show(targetFragment).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules the close, so the rest of onCreate still runs for this instance;
        // the flow is never rebuilt from saved state.
        if(savedInstanceState != null){
            LogUtils.e(TAG, "epassport CustomerFindManagerActivity onCreate savedInstanceState != null");

            finish();
        }
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customer_find_activity);

        // Must run before initFragments, which picks the fragment list from the work type copied
        // in here.
        readIntentModel();

        actionBar = (SimpleActionBar) findViewById(R.id.title_bar);

        stepView = (StepViewV2) findViewById(R.id.step_view);
        tipsView = (TextView) findViewById(R.id.tv_tips);

        initActionBar();
        initView();
        initStepView();
        initFragments();
    }

    /**
     * 整个页面流程结束
     */
    @Override
    public void onFinish() {
        finish();
        fragments.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every back key press, so the system never finishes the activity directly;
        // closing happens only through goToPreviousStep.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToPreviousStep();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outBundle, outPersistentState);
        LogUtils.e(TAG, "epassport CustomerFindManagerActivity onSaveInstanceState");
    }

    /**
     * Title calls go to the custom action bar, since onCreate turned the window title off.
     */
    @Override
    public void setTitle(int titleId) {
        actionBar.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    private void onNavigationClicked(View view) {
        goToPreviousStep();
    }
}
