/*
 * Wraps one call's request, callback and optional hook: answers go out through onSuccess or the
 * onError family, which all end in ApiResponse.notifyPositiveResult or notifyNegativeResult on the
 * same callback. Every container-facing method forwards to the request's container context. When
 * the request or its container context is null, the getters return null, events are dropped and
 * permission requests go unanswered, while getContext falls back to the application context. Only
 * onSuccess passes its result through the hook; errors reach the callback unchanged.
 */
package com.meituan.msi.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.api.ApiRequest;
import com.meituan.msi.api.ApiResponse;
import com.meituan.msi.api.IError;
import com.meituan.msi.api.MsiCommonErrorCode;
import com.meituan.msi.context.IActivityContext;
import com.meituan.msi.context.IActivityResultCallBack;
import com.meituan.msi.context.IContainerInfoContext;
import com.meituan.msi.context.IMsiContext;
import com.meituan.msi.context.IMsiPermissionCallback;
import com.meituan.msi.context.INavActivity;
import com.meituan.msi.context.IPageContext;
import com.meituan.msi.context.ISchemaContext;
import com.meituan.msi.dispather.IMsiDispatcher;
import com.meituan.msi.interceptor.ApiHook;
import com.meituan.msi.page.IPage;
import com.meituan.msi.provider.ContainerFileProvider;
import com.meituan.msi.provider.SharedPreferencesProvider;

/**
 * What an API method gets for one call: it answers the call (onSuccess / onError, through the
 * hook and the request's callback) and reaches the container the call came from.
 */
public class MsiContext implements IMsiContext {
    /**
     * The code of every onError form that takes none, and so of onAsyncError and
     * onActivityNotFound as well.
     */
    public static final int CODE_ERROR = 500;

    /**
     * May be null; then onSuccess sends the data as given.
     */
    private final ApiHook apiHook;
    public final ApiRequest apiRequest;
    private final ApiCallback callback;

    public MsiContext(ApiHook apiHook, ApiRequest apiRequest, ApiCallback callback) {
        this.apiHook = apiHook;
        this.apiRequest = apiRequest;
        this.callback = callback;
    }

    public ApiRequest getRequest() {
        return apiRequest;
    }

    /**
     * Null when there is no request or the request has no container context; each forwarding
     * method below checks for this null.
     */
    private IMsiContext container() {
        return apiRequest == null ? null : apiRequest.getContainerContext();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void onSuccess(T data) {
        // afterCall may replace the result; whatever it returns is what the caller receives,
        // wrapped as a callback-value response of this request.
        Object result = apiHook != null ? apiHook.afterCall(apiRequest, data) : data;
        ApiResponse.notifyPositiveResult(callback,
                ApiResponse.positiveResponse(apiRequest, result, ApiResponse.InvokeType.callbackValue));
    }

    @Deprecated
    @Override
    public void onError(int errorCode, String errorMessage) {
        // Passes no IError, so this form and onError(code, message, null) give the same answer.
        onError(errorCode, errorMessage, null);
    }

    public void onError(String errorMessage) {
        onError(CODE_ERROR, errorMessage, null);
    }

    public void onError(String errorMessage, IError error) {
        onError(CODE_ERROR, errorMessage, error);
    }

    /**
     * Each error path ends here or in onErrorWithData; this answer carries no data.
     */
    public void onError(int code, String errorMessage, IError error) {
        ApiResponse.notifyNegativeResult(callback, ApiResponse.negativeResponse(apiRequest, code, errorMessage,
                null, ApiResponse.InvokeType.callbackValue, error));
    }

    /**
     * An error whose answer still carries data for the caller.
     */
    public void onErrorWithData(int code, String errorMessage, Object data, IError error) {
        // Same answer as onError except that data rides along in the negative response.
        ApiResponse.notifyNegativeResult(callback, ApiResponse.negativeResponse(apiRequest, code, errorMessage,
                data, ApiResponse.InvokeType.callbackValue, error));
    }

    /**
     * Only another name for onError(code, message, error).
     */
    public void onErrorWithCode(int code, String errorMessage, IError error) {
        onError(code, errorMessage, error);
    }

    /**
     * An error found after the API method returned, e.g. from a host handler's callback.
     */
    public void onAsyncError(String errorMessage, IError error) {
        // Answers exactly as onError(message, error) would, with code 500.
        onError(errorMessage, error);
    }

    /**
     * The call needs an activity and the container has none (or it is gone).
     */
    public void onActivityNotFound(String errorMessage) {
        // A null message still gives the "activity not found " prefix; the code is 500 and the
        // IError is the common no-activity error.
        onError("activity not found " + (errorMessage == null ? "" : errorMessage),
                MsiCommonErrorCode.noActivityError());
    }

    /**
     * This and failWithMsiError only forward to onError; passing their error there requires each
     * error type to be an IError.
     */
    public void failWithError(int code, String errorMessage, com.meituan.msi.api.Error error) {
        onError(code, errorMessage, error);
    }

    public void failWithMsiError(int code, String errorMessage, com.meituan.msi.api.MSIError error) {
        onError(code, errorMessage, error);
    }

    /**
     * Sends data to the page as an event of this name.
     */
    public void putData(String key, Object data) {
        // Without a dispatcher, which is the case with no container, the event is dropped and the
        // caller is not told.
        IMsiDispatcher dispatcher = getDispatcher();
        if (dispatcher != null) {
            dispatcher.sendSimpleEvent(key, data);
        }
    }

    /**
     * Sends a task's event (e.g. "DownloadTask.onProgressUpdate") to the page. The payload names
     * the task (taskId), so the page tells the tasks' events apart by it.
     */
    public void dispatchEvent(String eventName, Object data, String taskId) {
        // Goes through putData, so it is dropped the same way when there is no dispatcher; only
        // the name and data reach the page.
        putData(eventName, data);
    }

    /**
     * Sends data to the page as an event of this name under an API scope.
     */
    public void putScopedData(String scope, String key, Object data) {
        // Unlike putData, hands the scope to sendEvent so the page can place the event under that
        // API; also dropped when there is no dispatcher.
        IMsiDispatcher dispatcher = getDispatcher();
        if (dispatcher != null) {
            dispatcher.sendEvent(scope, key, data);
        }
    }

    public JsonElement getParams() {
        return apiRequest == null ? null : apiRequest.getArgs();
    }

    public JsonObject getJsonParams() {
        JsonElement params = getParams();
        // Arrays, primitives and JSON null give null here, so callers need only a null check; for
        // example args [1, 2] give null and getWindowInfo then uses page id -1.
        return params != null && params.isJsonObject() ? params.getAsJsonObject() : null;
    }

    /**
     * Null when there is no page context or it has no page of this id.
     */
    public IPage getPage(int id) {
        IPageContext pageContext = getPageContext();
        return pageContext == null ? null : pageContext.getPage(id);
    }

    public IPage getCurrentPage() {
        IPageContext pageContext = getPageContext();
        return pageContext == null ? null : pageContext.getCurrentPage();
    }

    /**
     * What reports tag a call with: the container's id (for MRN, the bundle name) and whether the
     * app runs its debug environment.
     */
    public MetaInfo getMetaInfo() {
        ContainerInfo info = getContainerInfo();
        // bundleName is null without container info; env comes from the app-wide debug flag, not
        // from the container.
        return new MetaInfo(info == null ? null : info.containerId, ApiPortalGlobalEnv.isDebug() ? "debug" : "release");
    }

    public static class MetaInfo {
        public final String bundleName;
        public final String env;

        /**
         * Package-private, so outside this package MetaInfo comes only from getMetaInfo.
         */
        MetaInfo(String bundleName, String env) {
            this.bundleName = bundleName;
            this.env = env;
        }
    }

    public ContainerInfo getContainerInfo() {
        IContainerInfoContext infoContext = getContainerInfoContext();
        return infoContext == null ? null : infoContext.getContainerInfo();
    }

    public Lifecycle.State getLifecycleState() {
        IActivityContext activityContext = getActivityContext();
        return activityContext == null ? null : activityContext.getLifecycleState();
    }

    public Activity getActivity() {
        IActivityContext activityContext = getActivityContext();
        return activityContext == null ? null : activityContext.getActivity();
    }

    public Context getContext() {
        IActivityContext activityContext = getActivityContext();
        Context context = activityContext == null ? null : activityContext.getContext();
        // The application context stands in when the container gives none, so unlike getActivity
        // this can be non-null with no container at all.
        return context != null ? context : ApiPortalGlobalEnv.getContext();
    }

    /**
     * Starts the intent from the container's activity; without one, from the application.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        IActivityContext activityContext = getActivityContext();
        // Both the activity context and its activity must be present to start for a result;
        // otherwise the application path below runs.
        if (activityContext != null && activityContext.getActivity() != null) {
            activityContext.startActivityForResult(requestCode, intent, null);
            return;
        }
        Context context = getContext();
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK; on
        // this path requestCode has no effect and no result comes back.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, IActivityResultCallBack callBack) {
        // With a container, it handles both the intent and callBack; without one,
        // getActivityContext is null too, so the intent starts from the application context and
        // callBack is never called.
        IMsiContext container = container();
        if (container != null) {
            container.startActivity(intent, callBack);
        } else {
            startActivityForResult(intent, -1);
        }
    }

    @Override
    public void requestPermissions(@NonNull String[] permissions, String permissionMessage, IMsiPermissionCallback callback) {
        // Without a container the permission callback is never called, neither granted nor denied.
        IMsiContext container = container();
        if (container != null) {
            container.requestPermissions(permissions, permissionMessage, callback);
        }
    }

    @Override
    public IPageContext getPageContext() {
        // This and the getters below all return null when there is no container, so callers must
        // check each result.
        IMsiContext container = container();
        return container == null ? null : container.getPageContext();
    }

    @Override
    public INavActivity getNavActivity() {
        IMsiContext container = container();
        return container == null ? null : container.getNavActivity();
    }

    @Override
    public IActivityContext getActivityContext() {
        IMsiContext container = container();
        return container == null ? null : container.getActivityContext();
    }

    @Override
    public IContainerInfoContext getContainerInfoContext() {
        IMsiContext container = container();
        return container == null ? null : container.getContainerInfoContext();
    }

    @Override
    public ISchemaContext getSchemaContext() {
        IMsiContext container = container();
        return container == null ? null : container.getSchemaContext();
    }

    @Override
    public SharedPreferencesProvider getPreferencesProvider() {
        IMsiContext container = container();
        return container == null ? null : container.getPreferencesProvider();
    }

    @Override
    public ContainerFileProvider getFileProvider() {
        IMsiContext container = container();
        return container == null ? null : container.getFileProvider();
    }

    @Override
    public JsonObject getLaunchParams() {
        IMsiContext container = container();
        return container == null ? null : container.getLaunchParams();
    }

    @Override
    public JsonObject getExtraParams() {
        IMsiContext container = container();
        return container == null ? null : container.getExtraParams();
    }

    @Override
    public IMsiDispatcher getDispatcher() {
        IMsiContext container = container();
        return container == null ? null : container.getDispatcher();
    }

    @Override
    public void sendEvent(String event, String data, Object extra) {
        IMsiContext container = container();
        // Dropped without a container, as the events of putData are.
        if (container != null) {
            container.sendEvent(event, data, extra);
        }
    }
}
