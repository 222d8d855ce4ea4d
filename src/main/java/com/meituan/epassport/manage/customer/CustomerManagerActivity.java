/*
 * Hosts a multi-step account flow as fragments in one container, picked by string tags. onCreate
 * copies a CustomerViewModel from the intent into CustomerViewModelManager and builds the four
 * step fragments. startFlow then either submits the stored data at once for a rebind or opens the
 * account lookup step. After that, fragments drive the flow through OnCustomerStepCallBack:
 * showStep hides the current fragment and shows the next on the fragment back stack, and goBack
 * pops it. Both keep currentTag and the tag deque in line with the fragment manager, and server
 * error codes from a submit or a step choose the next step.
 */
package com.meituan.epassport.manage.customer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.find.byid.FindManagerAccountFragment;
import com.meituan.epassport.manage.customer.operator.OperatorAuthenticationFragment;
import com.meituan.epassport.manage.customer.qualification.SubmitQualificationFragment;
import com.meituan.epassport.manage.customer.viewModel.CustomerViewModel;
import com.meituan.epassport.manage.customer.viewModel.CustomerViewModelManager;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Customer manager activity, use fragments to display different views
 */
public class CustomerManagerActivity extends AppCompatActivity implements OnCustomerStepCallBack {

    /**
     * Intent extra key for the serialized CustomerViewModel; createIntent writes it and
     * initViewModel reads it once in onCreate.
     */
    private static final String EXTRA_CUSTOMER_INFO = "customer_info";

    private SimpleActionBar actionBar;

    /**
     * Step fragments keyed by tag; showFragment and showStep look them up here, so any tag passed
     * in must be one of the keys put in initFragments.
     */
    private final ArrayMap<String, Fragment> fragments = new ArrayMap<>();

    /**
     * Tags of shown steps, with the visible one at the front: showStep pushes to the front and
     * goBack removes it, while the first step from showFragment is appended. Example: lookup
     * shown, then showStep to the operator step gives [operator, lookup]; one back press leaves
     * [lookup] with lookup current.
     */
    private LinkedList<String> backStack = new LinkedList<>();
    private String currentTag;

    private ProgressDialog loadingDialog;

    private void initViewModel() {
        // Without the extra nothing is copied and the flow runs on whatever the manager returns.
        CustomerViewModel model = (CustomerViewModel) getIntent().getSerializableExtra(EXTRA_CUSTOMER_INFO);
        if (model == null) {
            return;
        }
        CustomerViewModelManager.copyFrom(this, model);
    }

    /**
     * 正常的flow
     */
    public static Intent createNormalIntent(Context context) {
        // NORMAL makes startFlow open the account lookup step instead of submitting.
        CustomerViewModel model = new CustomerViewModel();
        model.setWorkType(WorkType.NORMAL);
        return createIntent(context, model);
    }
    public static Intent createIntent(Context context, CustomerViewModel model) {
        final Intent intent = new Intent(context, CustomerManagerActivity.class);
        intent.putExtra(EXTRA_CUSTOMER_INFO, model);
        return intent;
    }

    /**
     * The first step is added without addToBackStack, so the fragment manager's back stack stays
     * empty and a back press on it finishes the activity. commitNow runs the transaction before
     * currentTag is set.
     */
    private void showFragment(final String tag) {
        getSupportFragmentManager().beginTransaction()
            .add(R.id.container, fragments.get(tag))
            .commitNowAllowingStateLoss();
        currentTag = tag;
        backStack.add(tag);
    }

    private void goBack() {
        // The visible fragment gets the back press first; if it consumes it, nothing else changes.
        Fragment showingFragment = fragments.get(currentTag);
        if (showingFragment instanceof IBackPressed) {
            if (((IBackPressed) showingFragment).interceptBack()) {
                return;
            }
        }
        // Zero entries means only the first step is showing, since showFragment never adds to the
        // back stack, so back leaves the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            try {
                // Popping reverses the last showStep transaction; the front tag is dropped and the
                // next one becomes current. If the deque is left empty, getFirst throws and the
                // activity finishes.
                getSupportFragmentManager().popBackStack();
                backStack.removeFirst();
                currentTag = backStack.getFirst();
            } catch (NoSuchElementException e) {
                finish();
            }
        }
    }

    private void initActionBar() {
        // 设置返回键的logo
        actionBar.setLeftIcon(ContextCompat.getDrawable(this, BizThemeManager.theme.getBackIcon()));
        // The toolbar arrow takes the same path as the hardware back key.
        actionBar.setLeftOnClickListener(this::onBackClicked);
    }

    private void startFlow() {
        // A rebind already holds the account, request and response codes, so it submits them at
        // once instead of starting at the lookup step.
        if (CustomerViewModelManager.getWorkType(this) == WorkType.REBIND) {
            showLoading(true);
            Map<String, Object> params = new HashMap<>();
            params.put("accountId", CustomerViewModelManager.getAccountId(this));
            params.put("requestCode", CustomerViewModelManager.getRequestCode(this));
            params.put("responseCode", CustomerViewModelManager.getResponseCode(this));
            params.put("customerType", String.valueOf(CustomerViewModelManager.getCheckType(this)));
            params.put("resetPassword", false);
            ManagerApiService.getInstance().infoSubmit(params)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onInfoSubmitSuccess, this::onInfoSubmitError);
        } else {
            showFragment("FindManagerAccountFragment");
        }
    }

    private void initLoadingDialog() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);
        // The back key can cancel the dialog, but a touch outside it cannot.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(getString(R.string.epassport_dialog_loading));
    }


    private void initFragments() {
        fragments.put("FindManagerAccountFragment", new FindManagerAccountFragment());
        fragments.put("OperatorAuthenticationFragment", new OperatorAuthenticationFragment());
        fragments.put("SubmitQualificationFragment", new SubmitQualificationFragment());
        fragments.put("CheckingFragment", new CheckingFragment());
        if (fragments.size() == 0) {
            finish();
        }
    }

    /**
     * A successful submit goes straight to the checking step.
     */
    private void onInfoSubmitSuccess(EPassportApiResponse response) {
        showLoading(false);
        showFragment("CheckingFragment");
    }

    /**
     * Only a ServerException changes the screen; any other error just hides the dialog.
     */
    private void onInfoSubmitError(Throwable e) {
        showLoading(false);
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // The mobile and the verify request code from the error model are stored before the
            // step changes.
            if (serverException.getModel() != null) {
                CustomerViewModelManager.setPhone(this, serverException.getModel().getMobile());
                if (serverException.getModel().getNeedVerity() != null) {
                    CustomerViewModelManager.setRequestCode(this, serverException.getModel().getNeedVerity().getVerifyRequestCode());
                }
            }
            switch (serverException.code) {
                // 1070 opens the operator step and 1069 the qualification step; any other code
                // shows the server message and closes the flow.
                case 1070:
                    showFragment("OperatorAuthenticationFragment");
                    break;
                case 1069:
                    showFragment("SubmitQualificationFragment");
                    break;
                default:
                    ToastUtil.showToast(this, serverException.getErrorMessage());
                    finish();
                    break;
            }
        }
    }

    /**
     * Does nothing once finishing, so no dialog is shown or dismissed after finish(). It only acts
     * when the dialog is in the other state.
     */
    public synchronized void showLoading(boolean needLoading) {
        if (isFinishing()) {
            return;
        }
        if (needLoading && !loadingDialog.isShowing()) {
            loadingDialog.show();
        } else if (!needLoading && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onStepError(Throwable e) {
            // Treats the error as a ServerException and routes it like onInfoSubmitError, but
            // through showStep so the new step goes on the back stack. Other codes only toast and
            // keep the activity open.
            ServerException serverException = (ServerException) e;
            if (serverException.getModel() != null) {
                CustomerViewModelManager.setPhone(this, serverException.getModel().getMobile());
                if (serverException.getModel().getNeedVerity() != null) {
                    CustomerViewModelManager.setRequestCode(this, serverException.getModel().getNeedVerity().getVerifyRequestCode());
                }
            }
            switch (serverException.code) {
                case 1070:
                    showStep("OperatorAuthenticationFragment");
                    break;
                case 1069:
                    showStep("SubmitQualificationFragment");
                    break;
                default:
                    ToastUtil.showToast(this, serverException.getErrorMessage());
                    break;
            }
    }

    @Override
    public void showStep(String tag) {
        // The next fragment is added only on its first visit; later visits show the hidden
        // instance again with its state kept.
        Fragment prevFragment = fragments.get(currentTag);
        Fragment nextFragment = fragments.get(tag);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!nextFragment.isAdded()) {
            transaction.add(R.id.container, nextFragment);
        }
        currentTag = tag;
        backStack.addFirst(tag);
        // addToBackStack records the hide/show pair so popBackStack in goBack brings back the
        // previous fragment. commitAllowingStateLoss avoids the exception a plain commit throws
        // after state is saved.
        transaction
                .hide(prevFragment)
                .show(nextFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance finishes instead of running the flow again from saved state.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        // With no window title, the setTitle overrides below send titles to the custom action bar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.customer_activity);
        // 获取intent中的参数
        initViewModel();

        actionBar = findViewById(R.id.title_bar);
        // 建个弹框
        initLoadingDialog();
        // 设置标题栏
        initActionBar();
        // 设置碎片
        initFragments();
        // 找回账号操作
        startFlow();
    }

    @Override
    public void onFinish() {
        // The dialog must be dismissed before finish(): afterwards isFinishing() is true and
        // showLoading would return early, leaving the dialog up.
        showLoading(false);
        finish();

        fragments.clear();
        currentTag = null;
        backStack.clear();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key is consumed here so fragment interception and the tag deque go through
        // goBack instead of the default behavior.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setTitle(final int titleRes) {
        actionBar.setTitle(titleRes);
    }

    @Override
    public void setTitle(final CharSequence title) {
        actionBar.setTitle(title);
    }

    private void onBackClicked(View view) {
        goBack();
    }

    @Override
    public void onBack() {
        goBack();
    }
}
