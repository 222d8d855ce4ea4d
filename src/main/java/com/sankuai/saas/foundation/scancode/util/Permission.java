/*
 * Checks a privacy permission through AppEventService and requests it if it is not already held.
 * The result comes back as an RxJava Observable that emits one Boolean and then completes. The
 * camera and storage variants supply fixed permission names, tokens and explanation text.
 */
package com.sankuai.saas.foundation.scancode.util;

import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.appevent.permission.PrivacyPermissionBean;
import com.sankuai.saas.framework.BundlePlatform;

import rx.Observable;

public class Permission {

    public static Observable<Boolean> checkPermission(String permission, String token, String privacyInfo) {
        AppEventService service = BundlePlatform.getService(AppEventService.class);
        if (service.checkPrivacyPermission(permission, token)) {
            return Observable.just(true);
        } else {
            PrivacyPermissionBean bean = PrivacyPermissionBean.create(permission, token, privacyInfo);
            // The request starts only on subscription; the callback's granted flag is emitted
            // once, and then the stream completes.
            return Observable.just(bean)
                    .flatMap(privacyInfoEvent -> Observable.create(subscriber -> service.requestPrivacyPermission(privacyInfoEvent, granted -> {
                        subscriber.onNext(granted);
                        subscriber.onCompleted();
                    })));
        }
    }

    public static Observable<Boolean> checkCameraPermission() {
        return checkPermission("Camera", Constants.CAMERA_PRIVACY_TOKEN, "扫码需要相机权限");
    }

    public static Observable<Boolean> checkExtStoragePermission() {
        return checkPermission("Storage.read", "<storage-privacy-token>", "读取相册需要使用外部存储卡权限");
    }

}
