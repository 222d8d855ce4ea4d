/*
 * Checks privacy permissions through AppEventService, asking the user only when a permission is
 * not already granted, and returns each result as a one-value Observable. Checks are chained with
 * flatMap, so a false result skips the later requests. Storage counts as granted only when both
 * read and write pass.
 */
package com.sankuai.saas.foundation.media.mrncamera;

import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.appevent.permission.PrivacyPermissionBean;
import com.sankuai.saas.framework.BundlePlatform;

import rx.Observable;

public class Permission {

    /**
     *   check all permissions
     */
    public static Observable<Boolean> checkAllPermission() {
        // A denied permission gives false here, not an error as in MRNCameraView.startPreview.
        return checkCameraPermission().flatMap(result -> {
            if (result) {
                return checkStoragePermission();
            }
            return Observable.just(false);
        });
    }

    /**
     * Returns true at once when the permission is already granted; otherwise the request is made
     * on subscription, and the value emitted is whatever the service callback passes before the
     * stream completes.
     */
    public static Observable<Boolean> checkPermission(String permissionGroup, String zlGroup, String reason) {
        final AppEventService permissionService = BundlePlatform.getService(AppEventService.class);
        boolean permissionValid = permissionService.checkPrivacyPermission(permissionGroup, zlGroup);
        if (permissionValid) {
            return Observable.just(true);
        }

        return Observable.just(PrivacyPermissionBean.create(permissionGroup, zlGroup, reason))
                .flatMap(permissionBean -> {
                            return Observable.create(subscriber -> {
                                permissionService.requestPrivacyPermission(permissionBean, emitResult -> {
                                    subscriber.onNext(emitResult);
                                    subscriber.onCompleted();
                                });
                            });
                        }
                );
    }

    public static Observable<Boolean> checkStoragePermission() {
        return checkPermission("Storage.read", "dj-1f23d7d64d26c4e1", "拍照需要使用外部存储卡权限。")
                .flatMap(result -> {
                    if (result) {
                        return checkPermission("Storage.write", "dj-1f23d7d64d26c4e1", "拍照需要使用外部存储卡权限。");
                    }
                    return Observable.just(false);
                });
    }

    public static Observable<Boolean> checkCameraPermission() {
        return checkPermission("Camera", "dj-59a50d5fd888be4a", "拍照需要相机权限。");
    }
}
