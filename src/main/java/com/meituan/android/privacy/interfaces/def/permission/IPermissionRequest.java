/*
 * Contract for the object that runs permission requests. ActivityScopeRequests calls startRequest
 * to launch the request at the head of its queue and notifyCallback to deliver the outcome. The
 * other methods request from an activity or fragment and take the results a fragment receives.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.app.Activity;
import android.app.Fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;

import com.meituan.android.privacy.interfaces.IPermissionCallback;

public interface IPermissionRequest {

    void handleFragmentResult(Fragment fragment, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    /**
     * The implementation is expected to lead to ActivityScopeRequests.onResult, which frees the
     * queue for its next request.
     */
    void startRequest(@NonNull ActivityScopeRequests requests, @NonNull Activity activity, @NonNull RequestPermissionInfo requestPermissionInfo);

    void handleSupportFragmentResult(androidx.fragment.app.Fragment fragment, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void requestFromSupportFragment(androidx.fragment.app.Fragment fragment, String[] permissions, int requestCode);

    void notifyCallback(String permissionName, String sysPermission, @NonNull IPermissionCallback callback, int requestCode, int resultCode);

    void requestFromActivity(Activity activity, String[] permissions, int requestCode);

    /**
     * Annotated as needing API 23, the level at which platform fragments can request runtime
     * permissions.
     */
    @RequiresApi(api = 23)
    void requestFromFragment(Fragment fragment, String[] permissions, int requestCode);

    @UiThread
    void requestPermission3(@Nullable Activity activity, String name, String tag, @NonNull IPermissionCallback callback, int requestCode, int resultCode);
}
