package com.meituan.android.privacy.interfaces;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Checks and requests the app's privacy permissions (ids such as "Camera", "Storage.read",
 * "Locate.once") on behalf of a business id.
 */
public interface IPermissionGuard {

    /**
     * The state of the permission: 2 granted; -4 denied; -7 denied, rationale to show; -8 unknown
     * permission id.
     */
    int checkPermission(@Nullable Context context, String permissionId, String businessId);

    int checkPermission(@Nullable Context context, String permissionId, String businessId, boolean discardCheck);

    void checkPermissionAsync(@Nullable Context context, String permissionId, String businessId, @NonNull IPermissionCallback callback);

    /**
     * Asks the user for the permission over the activity; the callback gets the outcome.
     */
    void requestPermission(@NonNull Activity activity, String permissionId, String businessId, IPermissionCallback callback);

    void registerPermissionGrantListener(@NonNull String permissionId, @NonNull IPermissionCallback callback);

    void unregisterPermissionGrantListener(@NonNull String permissionId, @NonNull IPermissionCallback callback);

    boolean isPrivacyMode(@NonNull Context context);

    void setPrivacyMode(@NonNull Context context, boolean isOpen);

    boolean registerPrivacyModeListener(@NonNull Context context, @NonNull PrivacyModeChangedListener listener);

    void unregisterPrivacyModeListener(@NonNull Context context, @NonNull PrivacyModeChangedListener listener);
}
