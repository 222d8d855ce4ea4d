/*
 * Static entry points for opening the account-management screens and for fetching account info
 * before a binding screen. The two query methods call the account service on an IO thread, map the
 * response through the shared transformer and, on the main thread, open the bind-email or
 * bind-phone screen, passing the current binding when one exists or showing a server error toast
 * otherwise. The email query sends failures through a verification step that can repeat the query
 * with new parameters. The open methods build intents where -1 means default flags, and
 * initManager registers this module's dialogs and screens with ManagerHelper.
 */
package com.meituan.epassport.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.horn.EpassportHornConfig;
import com.meituan.epassport.base.intent.EpassportIntentCenter;
import com.meituan.epassport.base.manage.ManagerHelper;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.addaccount.EPassportAddAccountActivity;
import com.meituan.epassport.manage.bindemail.EPassportBindEmailActivity;
import com.meituan.epassport.manage.bindphone.EPassportBindPhoneActivity;
import com.meituan.epassport.manage.customerv2.CustomerFindManagerActivity;
import com.meituan.epassport.manage.device.view.EPassportDeviceLogAcitvity;
import com.meituan.epassport.manage.device.view.EPassportDeviceManageAcitvity;
import com.meituan.epassport.manage.forgot.model.BizAccountInfo;
import com.meituan.epassport.manage.forgot.view.EPassportFindPasswordActivity;
import com.meituan.epassport.manage.modifyaccount.EPassportModifyAccountActivity;
import com.meituan.epassport.manage.modifyname.EPassportModifyNameActivity;
import com.meituan.epassport.manage.modifypassword.EPassportModifyPasswordActivity;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * EPassport Manager Facade
 */
public class EPassportAccountManager {

    /**
     * 获取账号信息
     *
     * @param context 用于Dialog显示
     */
    public static Subscription queryAccountInfo(@NonNull FragmentActivity context) {
        // Starts with no extra parameters; the verification step may supply some and re-run the
        // query through queryAccountInfoWithParams.
        Map<String, String> params = new HashMap<>();
        return queryAccountInfoWithParams(context, params);
    }

    public static Subscription queryAccountInfoWithParams(final FragmentActivity fragmentActivity, final
    Map<String, String> params) {
        // Failures from the request or the transformer reach onErrorResumeNext, which follows
        // observeOn and so runs verifyOnError on the main thread; the Observable it returns
        // replaces the failed stream, and its errors reach the toast handler.
        return ManagerApiService.getInstance().queryAcctInfoByToken(params)
                .compose(RxTransformer.<BizAccountInfo>responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends EPassportApiResponse<BizAccountInfo>>>() {
                    @Override
                    public Observable<? extends EPassportApiResponse<BizAccountInfo>> call(Throwable throwable) {
                        return verifyOnError(fragmentActivity,
                                params, throwable);
                    }
                })
                .subscribe(new Action1<EPassportApiResponse<BizAccountInfo>>() {
                    @Override
                    public void call(EPassportApiResponse<BizAccountInfo> result) {
                        navigateToBindEmail(fragmentActivity, result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showQueryErrorToast(fragmentActivity, throwable);
                    }
                });
    }


    @SuppressWarnings("unused")
    public static Subscription queryCurrentAccountInfo(@NonNull final Context context) {
        // Uses the stored token instead of a parameter map and has no verification step, so any
        // failure goes straight to the toast handler.
        return ManagerApiService.getInstance().getCurrentAccountInfo(EPassportSdkManager.getToken())
                .compose(RxTransformer.<BizAccountInfo>responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EPassportApiResponse<BizAccountInfo>>() {
                    @Override
                    public void call(EPassportApiResponse<BizAccountInfo> result) {
                        navigateToBindPhone(context, result);

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showCurrentAccountErrorToast(context, throwable);

                    }
                });
    }


    /**
     * Hands the failure, the original parameters and a retry callback to VerifyTransform; the
     * callback starts a fresh query with the map it receives, under its own Subscription rather
     * than the one returned to the caller.
     */
    private static Observable verifyOnError(final FragmentActivity fragmentActivity, final Map params, Throwable error) {
        return VerifyTransform.transformError(fragmentActivity, error, params,
                map -> retryQueryAccountInfo(fragmentActivity, map));
    }

    private static void retryQueryAccountInfo(FragmentActivity activity, Map params) {
        queryAccountInfoWithParams(activity, params);
    }


    private static void navigateToBindEmail(FragmentActivity fragmentActivity,
                                            EPassportApiResponse<BizAccountInfo> response) {

        // A null or empty email counts as unbound; an account with an email opens the screen with
        // that email, the getMaskLogin value and the bound flag set.
        boolean isEmailExist = !TextUtils.isEmpty(response.getData().getBizAccount().getEmail());
        Intent intent = new Intent(fragmentActivity, EPassportBindEmailActivity.class);
        // isEmailExist为false 则不用传递数据了，默认就是未绑定邮箱情况
        if (isEmailExist) {
            intent.putExtra(ManagerConstants.EMAIL_NUM, response.getData().getBizAccount().getEmail());
            intent.putExtra(ManagerConstants.MASK_LOGIN, response.getData().getBizAccount().getMaskLogin());
            intent.putExtra("current_account_already_binded", true);
        }
        fragmentActivity.startActivity(intent);
    }

    private static void showQueryErrorToast(FragmentActivity fragmentActivity, Throwable error) {
        // Only ServerException carries a message to show; any other Throwable ends without
        // feedback.
        if (error instanceof ServerException) {
            ToastUtil.showToastSafely(fragmentActivity.getApplicationContext(), ((ServerException) error).message);
        }
    }

    private static void navigateToBindPhone(Context activity, EPassportApiResponse<BizAccountInfo> response) {

        // A phone counts as bound only when it passes RegularUtils.isValidPhone, so a stored
        // number that fails the check opens the screen in its unbound state.
        boolean isPhoneExist = RegularUtils.isValidPhone(response.getData().getBizAccount().getLoginPhone());
        Intent intent = new Intent(activity, EPassportBindPhoneActivity.class);
        // isPhoneExist为false 则不用传递数据了，默认就是未绑定手机情况
        if (isPhoneExist) {
            intent.putExtra("inter_code", response.getData().getBizAccount().getLoginPhoneInterCode());
            intent.putExtra("phone_num", response.getData().getBizAccount().getMaskMobile());
            intent.putExtra("current_account_already_binded", true);
        }
        activity.startActivity(intent);
    }

    private static void showCurrentAccountErrorToast(Context activity, Throwable error) {
        if (error instanceof ServerException) {
            ToastUtil.showToastSafely(activity.getApplicationContext(), ((ServerException) error).message);
        }
    }

    @SuppressWarnings("unused")
    public static void openModifyName(@NonNull Context context) {
        // -1 is the value newIntent treats as no flags, so the default launch behaviour applies.
        openModifyNameWithFlags(context, -1);
    }

    public static void openModifyNameWithFlags(@NonNull Context context, int flags) {
        context.startActivity(newIntent(context, EPassportModifyNameActivity.class, flags));
    }

    public static void openModifyPassword(@NonNull Context context) {
        openModifyPasswordWithFlags(context, -1);
    }

    public static void openModifyPasswordWithFlags(@NonNull Context context, int flags) {
        // Null tips are still put as extras, so the password screen receives null under both keys.
        openModifyPasswordWithTips(context, flags, null, null);
    }

    public static void openModifyPasswordWithTips(@NonNull Context context, int flags, String firstTips, String
            secondTips) {
        Intent intent = newIntent(context, EPassportModifyPasswordActivity.class, flags);
        intent.putExtra(ManagerConstants.FIRST_TIPS, firstTips);
        intent.putExtra(ManagerConstants.SECOND_TIPS, secondTips);
        context.startActivity(intent);
    }

    public static void openModifyAccount(@NonNull Context context) {
        openModifyAccountWithFlags(context, -1);
    }

    public static void openModifyAccountWithFlags(@NonNull Context context, int flags) {
        context.startActivity(newIntent(context, EPassportModifyAccountActivity.class, flags));

    }

    public static void openDeviceLog(@NonNull Context context) {
        // An empty string rather than null is passed, so the tips extra is always present.
        openDeviceLogWithTips(context, "");
    }

    public static void openDeviceLogWithTips(@NonNull Context context, String tips) {
        openDeviceLogWithFlags(context, -1, tips);
    }

    public static void openDeviceLogWithFlags(@NonNull Context context, int flags, String tips) {
        Intent intent = newIntent(context, EPassportDeviceLogAcitvity.class, flags);
        intent.putExtra(ManagerConstants.DEVICE_LOG_TIPS, tips);
        context.startActivity(intent);
    }

    public static void openDeviceManageDefault(@NonNull Context context) {
        openDeviceManageWithTips(context, "");
    }

    public static void openDeviceManageWithTips(@NonNull Context context, String tips) {
        openDeviceManage(context, -1, tips);
    }

    public static void openDeviceManage(@NonNull Context context, int flags, String tips) {
        Intent intent = newIntent(context, EPassportDeviceManageAcitvity.class, flags);
        intent.putExtra(ManagerConstants.DEVICE_MANAGE_TIPS, tips);
        context.startActivity(intent);
    }


    public static void openAddAccount(@NonNull Context context) {
        Intent addAccountIntent = new Intent(context, EPassportAddAccountActivity.class);
        context.startActivity(addAccountIntent);
    }

    public static void openCustomerFindManager(Context context) {
        Intent intent = new Intent(context, CustomerFindManagerActivity.class);
        context.startActivity(intent);
    }

    public static void initManager() {
        initManagerHelper();
    }

    private static void initManagerHelper() {
        // Each call installs a new instance built by ManagerInterfaceFactory.
        ManagerHelper.setManager(ManagerInterfaceFactory.create());
    }

    /**
     * Starts the screen for a result with request code 100 only when the context is a
     * FragmentActivity; any other context opens nothing.
     */
    public static void openFindPassword(@NonNull Context context, int launchType) {
        Intent intent = new Intent(context, EPassportFindPasswordActivity.class);
        intent.putExtra("launch_type", launchType);
        if (context instanceof FragmentActivity) {
            ((FragmentActivity) context).startActivityForResult(intent, 100);
        }
    }

    public static void openForgetPassword(@NonNull Context context) {
        // When EpassportHornConfig enables it, the page is tried first through the intent center;
        // if openUri reports failure, the native find-password screen with launch type 1 opens, as
        // it does with the switch off.
        if (EpassportHornConfig.isForgetPasswordMrnOpen()) {
            if (!EpassportIntentCenter.openUri(context,
                    Uri.parse("merchant://app.example/doraemon?miniappid=mc-epassport&mc_component=epassport-forget-password"))) {
                openFindPassword(context, 1);
            }
        } else {
            openFindPassword(context, 1);
        }
    }


    private static Intent newIntent(@NonNull Context context, Class<? extends Activity> cls, int flags) {
        Intent intent = new Intent(context, cls);
        // The intent is new, so setFlags leaves it with exactly the caller's flags.
        if (flags != -1) {
            intent.setFlags(flags);
        }
        return intent;
    }
}
