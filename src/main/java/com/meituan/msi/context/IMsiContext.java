/*
 * Context handed to an API call. It reports the result through onSuccess or the deprecated
 * onError, and starts activities and permission requests that answer through callbacks. It also
 * exposes the page, navigation, activity, container and schema contexts, the storage and file
 * providers, the launch and extra params, the event dispatcher and a sendEvent shortcut.
 */
package com.meituan.msi.context;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.meituan.msi.dispather.IMsiDispatcher;
import com.meituan.msi.provider.ContainerFileProvider;
import com.meituan.msi.provider.SharedPreferencesProvider;

/**
 * @Description 用于获取各种context。
 */
public interface IMsiContext {
    <T> void onSuccess(T data);

    @Deprecated
    void onError(int errorCode, String errorMessage);

    void startActivity(Intent intent, IActivityResultCallBack callBack);

    void requestPermissions(@NonNull String[] permissions, String permissionMessage, IMsiPermissionCallback callback);

    IPageContext getPageContext();

    INavActivity getNavActivity();

    IActivityContext getActivityContext();

    IContainerInfoContext getContainerInfoContext();

    ISchemaContext getSchemaContext();

    SharedPreferencesProvider getPreferencesProvider();

    ContainerFileProvider getFileProvider();

    JsonObject getLaunchParams();

    JsonObject getExtraParams();

    IMsiDispatcher getDispatcher();

    void sendEvent(String event, String data, Object extra);
}
