/*
 * Wraps an MsiContext for custom APIs, forwarding page lookup, shared data, result callbacks,
 * activity launches and access to params, providers and container info. The request is captured at
 * construction, while every other getter reads the context on each call. failWithError and
 * failWithMsiError add a debug-only check before forwarding. fail goes through failWithError, so
 * all three reject codes under 500 in debug builds.
 */
package com.meituan.msi.bean;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.api.ApiRequest;
import com.meituan.msi.api.MSIError;
import com.meituan.msi.context.IActivityResultCallBack;
import com.meituan.msi.context.ISchemaContext;
import com.meituan.msi.dispather.IMsiDispatcher;
import com.meituan.msi.page.IPage;
import com.meituan.msi.provider.ContainerFileProvider;
import com.meituan.msi.provider.SharedPreferencesProvider;

/**
 * 自定义MsiContext对象
 */
public class MsiCustomContext {
    private MsiContext context;
    private ApiRequest request;

    public MsiCustomContext(@NonNull MsiContext msiContext) {
        // The @NonNull annotation only warns at compile time, so a null that still arrives is
        // stopped here with an IllegalArgumentException instead of failing later on first use.
        if (msiContext == null) {
            throw new IllegalArgumentException("msiContext is null");
        }
        this.context = msiContext;
        // The request is read once here; if msiContext.apiRequest is reassigned later, getRequest
        // still returns this first value.
        this.request = msiContext.apiRequest;
    }

    /**
     * 获取Msi页面栈中指定index的url
     *
     * @param index 页面栈索引
     */
    public String getPageUrl(int index) {
        // Returns null rather than throwing when the context gives no page for this index.
        IPage page = context.getPage(index);
        if (page != null) {
            return page.getUrl();
        }
        return null;
    }

    /**
     * 获取当前activity展示的url
     *
     * @return url
     */
    public String getCurrentPageUrl() {
        // Same null rule as getPageUrl when there is no current page.
        IPage page = context.getCurrentPage();
        if (page != null) {
            return page.getUrl();
        }
        return null;
    }


    /**
     * success回调时携带失败信息，可以携带双端各自的错误信息，调试环境下errorCode小于500时抛出异常
     *
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     * @param error        双端各自的错误信息, 比如js的错误信息
     */
    public void failWithError(int errorCode, String errorMessage, com.meituan.msi.api.Error error) {
        // Codes below 500 throw only when isDebug is true; for example, code 400 throws in a debug
        // build but is forwarded unchanged otherwise, and any code of 500 or above passes the
        // check.
        if (errorCode < 500 && ApiPortalGlobalEnv.isDebug()) {
            throw new IllegalArgumentException("errorCode < 500, code: " + errorCode + ", msg: " + errorMessage);
        }
        context.failWithError(errorCode, errorMessage, error);
    }


    /**
     * success回调时携带失败信息，可以携带双端各自的错误信息，调试环境下errorCode小于500时抛出异常
     *
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     * @param msiError     本地端的错误信息
     */
    public void failWithMsiError(int errorCode, String errorMessage, MSIError msiError) {
        // Same debug rule as failWithError, but forwards an MSIError instead.
        if (errorCode < 500 && ApiPortalGlobalEnv.isDebug()) {
            throw new IllegalArgumentException("errorCode < 500, code: " + errorCode + ", msg: " + errorMessage);
        }
        context.failWithMsiError(errorCode, errorMessage, msiError);
    }

    /**
     * 将可以在同一个MSC容器内共享的数据放入
     */
    public void putData(String key, Object target) {
        context.putData(key, target);
    }

    /**
     * 将可以在同一个MSC容器内共享的数据放入（带Scope）
     */
    public void putScopedData(String scope, String key, Object target) {
        context.putScopedData(scope, key, target);
    }

    /**
     * 当前调用对应的 activity
     */
    public Activity getActivity() {
        return context.getActivity();
    }

    /**
     * 当前调用的参数
     */
    public ApiRequest getRequest() {
        return request;
    }

    public JsonElement getParams() {
        return context.getParams();
    }

    /**
     * 所在容器信息
     *
     * @return ContainerInfo
     */
    @NonNull
    public ContainerInfo getContainerInfo() {
        return context.getContainerInfo();
    }

    /**
     * MSI调用方向
     */
    @NonNull
    public IMsiDispatcher getDispatcher() {
        return context.getDispatcher();
    }

    /**
     * 获取ContainerFileProvider对象，该用于获取File
     */
    public ContainerFileProvider getFileProvider() {
        return context.getFileProvider();
    }

    /**
     * 请求参数JSON
     *
     * @return JsonObject
     */
    public JsonObject getJsonParams() {
        return context.getJsonParams();
    }

    /**
     * 生命周期
     */
    public Lifecycle.State getLifecycleState() {
        return context.getLifecycleState();
    }

    /**
     * 获取SchemaContext对象
     */
    public ISchemaContext getSchemaContext() {
        return context.getSchemaContext();
    }

    /**
     * 获取SharedPreferencesProvider接口对象
     */
    public SharedPreferencesProvider getPreferencesProvider() {
        return context.getPreferencesProvider();
    }

    /**
     * success回调时携带失败信息
     *
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    public void fail(int errorCode, String errorMessage) {
        // Passes a null error, so the debug check on codes below 500 applies here too.
        failWithError(errorCode, errorMessage, null);
    }

    /**
     * success回调
     *
     * @param data 要传回的数据
     * @param <T>  传入的数据类型
     */
    public <T> void success(T data) {
        // Hands data to the context's onSuccess unchanged; its type is not checked.
        context.onSuccess(data);
    }


    public void startActivityForResult(Intent intent, int requestCode) {
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Forwards to the context's startActivity with the callback, whereas startActivityForResult
     * passes a request code.
     */
    public void startActivityWithCallback(Intent intent, IActivityResultCallBack callBack) {
        context.startActivity(intent, callBack);
    }
}
