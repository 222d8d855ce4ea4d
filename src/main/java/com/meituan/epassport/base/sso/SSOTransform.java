/*
 * Intercepts a failed request. When the activity is still valid and the error is a ServerException
 * with code 2034, it opens the SSO login fragment. After a successful login it adds ssoId, and any
 * ticket from the exception's model, to the request parameters and passes them to the action.
 * handleSsoRequired returns the original error in every case, so the failed observable still fails
 * and any retry happens only through the action.
 */
package com.meituan.epassport.base.sso;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.DataBaseModel;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.LogUtils;

import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

public class SSOTransform {

    /**
     * Tag used to find and replace an earlier SSO dialog before the new one is shown.
     */
    public static final String TAG = "sso";

    /**
     * 获取ssoId并进行回调拦截处理：<br/>
     * 1. 生成sso登陆框的dialog <br/>
     * 2. 回调 action 方法，返回 sso 登陆所需的 ssoId 参数 <br/>
     */
    public static <T> Observable<EPassportApiResponse<T>> handleSsoRequired(FragmentActivity activity, Throwable throwable, Map<String, String> params, Action1<Map<String, String>> action) {
        if (LifecycleUtils.isActivityInvalid(activity)) {
            return Observable.error(throwable);
        }
        if (!(throwable instanceof ServerException)) {
            return Observable.error(throwable);
        }

        ServerException serverException = (ServerException) throwable;
        // 2034: 需要SSO登录的错误码
        if (serverException.getCode() != 2034) {
            return Observable.error(throwable);
        }
        showSsoDialog(activity.getSupportFragmentManager(),
                serverException, params, action);
        return Observable.error(throwable);
    }

    private static void showSsoDialog(FragmentManager fragmentManager, ServerException serverException, Map<String, String> params, Action1<Map<String, String>> action) {
        SSOFragment fragment = new SSOFragment();
        fragment.setCallback(new SSOLoginCallback() {
            @Override
            public void onSuccess(String ssoId) {
                // This is the caller's own map, not a copy, so ssoId and ticket are written into
                // the params passed to handleSsoRequired.
                Map<String, String> ssoParams = params;
                ssoParams.put("ssoId", ssoId);
                DataBaseModel model = serverException.getModel();
                if (model != null) {
                    String ticket = model.getTicket();
                    // A null model or an empty ticket leaves ticket out of the parameters.
                    if (!TextUtils.isEmpty(ticket)) {
                        ssoParams.put("ticket", ticket);
                    }
                }
                if (action != null) {
                    action.call(ssoParams);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        try {
            // Flushes pending transactions so that a dialog added just before is visible to
            // findFragmentByTag and gets removed.
            fragmentManager.executePendingTransactions();
            Fragment prev = fragmentManager.findFragmentByTag(TAG);
            if (prev != null) {
                fragmentManager.beginTransaction().remove(prev).commitAllowingStateLoss();
            }
            fragment.show(fragmentManager, TAG);
        } catch (Exception exception) {
            // Any exception from the fragment manager is logged and no dialog appears.
            LogUtils.logException(TAG, exception);
        }
    }
}
