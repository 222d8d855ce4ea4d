/*
 * Wraps an IPermissionGuard so callers can request or check permissions through proxy callback
 * interfaces. Each method builds an anonymous library callback that forwards the permission string
 * and int code to the caller's callback. Activity or context, permission and token are passed
 * through unchanged. The overloads differ only in the callback pair: IPermissionCallbackProxy maps
 * to IPermissionCallback, and IPermissionMainCallbackProxy maps to IPermissionMainCallback.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.IPermissionMainCallback;

@Keep
public class IPermissionGuardProxy {
    /**
     * Supplied at construction and used by every method; a null guard makes each call throw
     * NullPointerException.
     */
    private final IPermissionGuard mIPermissionGuard;

    public IPermissionGuardProxy(IPermissionGuard iPermissionGuard) {
        mIPermissionGuard = iPermissionGuard;
    }

    public void requestPermission(@NonNull Activity activity, String permission, String token, IPermissionCallbackProxy callback){
        // The callback argument is not null-checked here; a null callback fails only when onResult
        // runs.
        IPermissionCallback iPermissionCallback = new IPermissionCallback() {
            @Override
            public void onResult(String s, int i) {
                callback.onResult(s, i);
            }
        };
        mIPermissionGuard.requestPermission(activity, permission, token, iPermissionCallback);
    }
    public void checkPermissionAsync(@Nullable Context context, String permission, String token, @NonNull IPermissionCallbackProxy callback){
        mIPermissionGuard.checkPermissionAsync(context, permission, token, new IPermissionCallback() {
            @Override
            public void onResult(String s, int i) {
                callback.onResult(s, i);
            }
        });
    }

    public void requestPermission(@NonNull Activity activity, String permission, String token, IPermissionMainCallbackProxy callback){
        mIPermissionGuard.requestPermission(activity, permission, token, new IPermissionMainCallback() {
            @Override
            public void onResult(String s, int i) {
                callback.onResult(s, i);
            }
        });
    }

    public void checkPermissionAsync(@Nullable Context context, String permission, String token, @NonNull IPermissionMainCallbackProxy callback){
        mIPermissionGuard.checkPermissionAsync(context, permission, token, new IPermissionMainCallback() {
            @Override
            public void onResult(String s, int i) {
                callback.onResult(s, i);
            }
        });
    }
}
