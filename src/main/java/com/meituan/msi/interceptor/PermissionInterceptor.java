/*
 * Works out, just before the API call, which of the call's required permissions are missing and
 * asks for them through MsiPermissionGuard. If none are missing, or no ApiCall is bound, the chain
 * continues at once. Otherwise intercept returns null and the result arrives later. The guard's
 * callback then either proceeds on the same chain, which resumes after this step, or sends a
 * permission failure to the request's callback.
 */
package com.meituan.msi.interceptor;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.api.ApiCall;
import com.meituan.msi.api.ApiRequest;
import com.meituan.msi.api.ApiResponse;
import com.meituan.msi.api.GsonApiRequest;
import com.meituan.msi.api.MsiCommonErrorCode;
import com.meituan.msi.bean.ApiException;
import com.meituan.msi.privacy.permission.MsiPermissionGuard;
import com.meituan.msi.privacy.permission.PermissionError;
import com.meituan.msi.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 权限拦截器
 */
public class PermissionInterceptor implements ApiInterceptor {

    //权限申请请求码
    public static final int REQUEST_CODE_PERMISSION = 207;
    private MsiPermissionGuard permissionGuard;

    PermissionInterceptor(@NonNull MsiPermissionGuard permissionGuard) {
        this.permissionGuard = permissionGuard;
    }

    @Override
    public ApiResponse<?> intercept(final Chain chain) throws ApiException {
        final ApiRequest<?> request = chain.request();
        final ApiCall apiCall = request.getApiCall();
        // Without a bound ApiCall there is no permission list to check, so the request passes
        // straight on.
        if (apiCall == null) {
            return chain.proceed(chain.request());
        }
        // For example, a call that needs camera and location while only location is held yields
        // just the camera entry.
        String[] permissions = getDeniedPermissions(request, apiCall);
        // ignore permission request
        if (permissions.length == 0) {
            return chain.proceed(chain.request());
        }

        if (request.callback() == null) {
            //notify no permission when apiRequest has no callback
            ApiResponse<?> apiResponse401 = ApiResponse.negativeResponse(chain.request(), 401, "no permission ",
                    null, ApiResponse.InvokeType.callbackValue, MsiCommonErrorCode.noPermissionError());
            ApiResponse.notifyNegativeResult(chain.request().callback(), apiResponse401);
        }

        final Activity activity = request.getActivity();
        // Asking for permissions needs an Activity. Without one the request fails with status 500,
        // and the response goes both to the callback and back up the chain.
        if (activity == null) {
            ApiResponse<?> response = ApiResponse.negativeResponse(
                    request, 500, "activity 为空，申请权限失败",
                    null, ApiResponse.InvokeType.callbackValue, MsiCommonErrorCode.permissionError(9998));
            ApiResponse.notifyNegativeResult(request.callback(), response);
            return response;
        } else {
            // The arguments of a GsonApiRequest are serialized to JSON for the guard. Other
            // request types send an empty string.
            String args = "";
            if (request instanceof GsonApiRequest) {
                args = Utils.toJsonString(((GsonApiRequest) request).getArgs());
            }
            permissionGuard.requestPermissions(activity, permissions, args, new MsiPermissionGuard.ICallback() {
                @Override
                public void onResult(String scopeName, @NonNull String[] permissions, int[] grantResults, String denyReason) {
                    // Every entry in grantResults must be granted. Otherwise the code from
                    // PermissionError and the guard's deny reason are sent to the callback.
                    if (MsiPermissionGuard.isAllGranted(grantResults)) {
                        //有权限请求回调后，再次execute才是真正的执行能力
                        try {
                            // Proceeding on the same chain continues after the permission step. An
                            // ApiException here is printed and sent to the callback as a failure.
                            chain.proceed(request);
                        } catch (ApiException e) {
                            e.printStackTrace();
                            ApiResponse<?> apiResponseFail = ApiResponse.negativeResponse(
                                    request, e, ApiResponse.InvokeType.callbackValue, MsiCommonErrorCode.innerError(9991));
                            ApiResponse.notifyNegativeResult(request.callback(), apiResponseFail);
                        }
                    } else {
                        // deny
                        int error = PermissionError.getErrorCode(grantResults);
                        ApiResponse<?> apiResponseError = ApiResponse.negativeResponse(
                                request, error, denyReason,
                                null, ApiResponse.InvokeType.callbackValue, MsiCommonErrorCode.permissionError(9996));

                        ApiResponse.notifyNegativeResult(request.callback(), apiResponseError);
                    }
                }
            });
        }
        // A null return means the response will reach the callback later instead of being
        // returned.
        return null;
    }

    /**
     * Returns the required permissions that MsiPermissionGuard.hasPermission reports as not held,
     * in the set's iteration order. A null or empty set gives an empty array.
     */
    private String[] getDeniedPermissions(ApiRequest<?> request, ApiCall apiCall) {
        Set<String> permissions = apiCall.getPermissions(request);
        if (permissions == null || permissions.isEmpty()) {
            return new String[0];
        }
        String args = "";
        if (request instanceof GsonApiRequest) {
            args = Utils.toJsonString(((GsonApiRequest) request).getArgs());
        }
        List<String> deniedPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (MsiPermissionGuard.hasPermission(ApiPortalGlobalEnv.getContext(), permission, args)) {
                continue;
            }
            deniedPermissionList.add(permission);
        }
        return deniedPermissionList.toArray(new String[0]);
    }

    @Override
    public int priority() {
        return InterceptorPriority.PRIORITY_PERMISSION;
    }
}
