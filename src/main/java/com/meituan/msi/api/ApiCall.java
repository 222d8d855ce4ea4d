/*
 * Binds one API implementation object to the method node that describes which method to call on
 * it, and runs one reflective invocation per request. invoke runs the optional hook's beforeCall
 * and the target's permission check. It then builds the argument list from the method's parameter
 * count and types. A non-void return value becomes a positive ApiResponse, optionally passed
 * through the hook's afterCall first. The hook given to invoke is stored, and onActivityResult
 * later reuses it. The other methods read metadata from the node: permissions, scale, logging rule
 * and migration sample rate.
 */
package com.meituan.msi.api;

import android.content.Intent;

import com.meituan.msi.bean.ApiException;
import com.meituan.msi.bean.LoganRule;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.bean.MsiCustomContext;
import com.meituan.msi.bean.ResponseWithInnerData;
import com.meituan.msi.context.IMsiContext;
import com.meituan.msi.interceptor.ApiHook;
import com.meituan.msi.log.ApiLog;
import com.meituan.msi.util.MsiMigrateConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ApiCall {
    private final Object target;
    private final MSIMethodNode methodNode;
    /**
     * Overwritten by each invoke call and read by onActivityResult, so that method sees the hook
     * of the most recent invoke. It is null until invoke has run.
     */
    private ApiHook<?> apiHook;
    /**
     * ApiCallManager passes true when it chose the node's migrate node. Only then does
     * getMigrateType consult the migration config.
     */
    private boolean migrateEnabled = false;

    public ApiCall(Object target, MSIMethodNode methodNode, boolean migrateEnabled) {
        this.target = target;
        this.methodNode = methodNode;
        this.migrateEnabled = migrateEnabled;
    }

    // 处理输入，调用 执行API 输出，结合回调处理
    public ApiResponse invoke(ApiHook apiHook, ApiRequest apiRequest, ApiCallback callback) throws ApiException {
        this.apiHook = apiHook;
        try {
            if (apiHook != null) {
                apiHook.beforeCall(apiRequest);
            }
            Map<String, String> innerData = null;
            //送出前， 权限检测 // 宿主权限  可否调用
            if (target instanceof IPermissionRequest && !((IPermissionRequest) target).checkPermission(new MsiContext(apiHook, apiRequest, callback))) {
                return null;
            }

            final Method method = methodNode.method;
            Class<?>[] parameterTypes = method.getParameterTypes();  //该接口的入参
            Object returnObj = null;
            // The start time is stamped immediately before the reflective call, so the metric
            // excludes the permission check and hook work.
            apiRequest.metrics.nativeMethodStartTime = System.currentTimeMillis();
            // Arguments are chosen by parameter shape. Zero parameters get no arguments. One
            // parameter of a context type gets a new context. Any other single parameter gets the
            // request body value. Two parameters get the body value and then a context. More than
            // two parameters cause an ApiException with code 400. For example, open(Params p,
            // MsiContext c) receives bodyData.value and a fresh MsiContext.
            if (parameterTypes.length == 0) {
                returnObj = method.invoke(target);
            } else if (parameterTypes.length == 1 && (parameterTypes[0] == MsiContext.class || parameterTypes[0] == MsiCustomContext.class||parameterTypes[0]==IMsiContext.class)) {
                // xxx(context)
                MsiContext msiContext = new MsiContext(apiHook, apiRequest, callback);
                // When the target implements IMsiCustomApi, the context is wrapped in an
                // MsiCustomContext before it is passed.
                if (target instanceof IMsiCustomApi)
                    returnObj = method.invoke(target, new MsiCustomContext(msiContext));
                else
                    returnObj = method.invoke(target, msiContext);
            } else if (parameterTypes.length == 1) {
                // xxx(obj)
                returnObj = method.invoke(target, apiRequest.bodyData.value);
            } else if (parameterTypes.length == 2) {
                // xxx(obj, context)
                MsiContext msiContext = new MsiContext(apiHook, apiRequest, callback);
                if (target instanceof IMsiCustomApi)
                    returnObj = method.invoke(target, apiRequest.bodyData.value,new MsiCustomContext(msiContext));
                else
                    returnObj = method.invoke(target, apiRequest.bodyData.value,msiContext);
            } else {
                throw new ApiException(400, "api 参数定义不合法");
            }

            ApiResponse apiResponse = null;
            // For void methods, invoke returns null.
            if (method.getReturnType() != void.class) {
                SyncApiCallback syncCallback = callback instanceof SyncApiCallback ? (SyncApiCallback) callback : null;
                // If the callback is a SyncApiCallback that reports it has already responded, the
                // return value is dropped and invoke returns null. This prevents a second
                // response.
                if (syncCallback == null || !syncCallback.hasResponded()) {
                    // The wrapper is unwrapped: its data becomes the payload, and its innerData is
                    // attached to the response separately.
                    if (returnObj instanceof ResponseWithInnerData) {
                        innerData = ((ResponseWithInnerData) returnObj).innerData;
                        returnObj = ((ResponseWithInnerData) returnObj).data;
                    }
                    // When a hook is present, afterCall may replace the returned object before it
                    // is wrapped as the positive response.
                    apiResponse = ApiResponse.positiveResponse(apiRequest, apiHook != null ? apiHook.afterCall(apiRequest, returnObj) : returnObj, ApiResponse.InvokeType.returnValue);
                    apiResponse.setInnerData(innerData);
                    if (syncCallback != null) {
                        // The synchronous callback receives the JSON form of the response, and the
                        // ApiResponse object is still returned.
                        syncCallback.onSuccess(apiResponse.toJson());
                    }
                    ApiLog.logSuccess(apiResponse);
                }
            }
            return apiResponse;
        } catch (Exception e) {
            // An ApiException is rethrown unchanged. Errors thrown inside the target arrive
            // wrapped in InvocationTargetException; they are unwrapped so that an ApiException
            // from the API keeps its own code. Anything else becomes API_EXCEPTION with the
            // original exception as its cause.
            if (e instanceof ApiException) {
                throw (ApiException) e;
            }
            if (e instanceof InvocationTargetException) {
                InvocationTargetException ie = (InvocationTargetException) e;
                Throwable throwable = ie.getTargetException();
                throwable.printStackTrace();
                if (throwable instanceof ApiException) {
                    throw (ApiException) throwable;
                }
                throw new ApiException(ApiResponse.API_EXCEPTION, ie.getTargetException().getLocalizedMessage(), e);
            }
            throw new ApiException(ApiResponse.API_EXCEPTION, e.getMessage(), e);
        }
    }

    public LoganRule getLoganRule() {
        return methodNode == null ? null : methodNode.loganRule;
    }

    /**
     * 获取迁移类型，未启用迁移时返回-1
     * @return 迁移类型
     */
    public int getMigrateType() {
        // The result is -1 unless migration is enabled and a node exists. Otherwise it is the
        // sample rate that MsiMigrateConfig holds for the node's migrateName.
        int migrateType = -1;
        if (migrateEnabled && methodNode != null) {
            migrateType = MsiMigrateConfig.getSampleRate(methodNode.migrateName);
        }
        return migrateType;
    }

    public float getScale() {
        // Defaults to 1 when there is no method node.
        return methodNode == null ? 1f : methodNode.scale;
    }

    public void onActivityResult(int requestCode, Intent data, ApiRequest<?> apiRequest) {
        // The context uses the hook stored by the latest invoke together with the request's own
        // callback. Targets that do not implement IActivityResult ignore the result.
        if (target instanceof IActivityResult) {
            ((IActivityResult) target).onActivityResult(requestCode, data, new MsiContext(apiHook, apiRequest, apiRequest.callback));
        }
    }

    /**
     * Returns the union of three sources. IPermissionRequest supplies names by API name.
     * IMsiPermissionRequest supplies names by name and body value, and is skipped when bodyData is
     * null. The node supplies its annotation permissions. The HashSet drops duplicates, and the
     * result is an empty set when no source applies.
     */
    public Set<String> getPermissions(ApiRequest<?> apiRequest) {
        Set<String> permissions = new HashSet<>();
        if (target instanceof IPermissionRequest) {
            IPermissionRequest preAccess = (IPermissionRequest) target;
            String[] preAccessHooks = preAccess.getPermissions(apiRequest.getName());
            if (preAccessHooks != null) {
                permissions.addAll(Arrays.asList(preAccessHooks));
            }
        }

        if (target instanceof IMsiPermissionRequest && apiRequest.bodyData != null) {
            IMsiPermissionRequest preAccess = (IMsiPermissionRequest) target;
            String[] preAccessHooks = preAccess.getPermissions(apiRequest.getName(), apiRequest.bodyData.value);
            if (preAccessHooks != null) {
                permissions.addAll(Arrays.asList(preAccessHooks));
            }
        }
        //注解权限
        if (methodNode != null && methodNode.permissions != null) {
            permissions.addAll(methodNode.permissions);
        }
        return permissions;
    }

    public IMsiApi getApi() {
        // Assumes the target implements IMsiApi; otherwise the cast throws ClassCastException.
        return (IMsiApi) target;
    }

    public MSIMethodNode getMethodNode() {
        return methodNode;
    }

    public boolean isMigrateEnabled() {
        return migrateEnabled;
    }
}
