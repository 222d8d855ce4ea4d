/*
 * Route conditions that the framework looks up by the URI on each @Condition annotation before it
 * opens the scanner. Two of them ask the platform's AppEventService about the camera privacy
 * permission: one returns the answer directly, and the other pushes it into a Subject after
 * requesting the permission if needed. The third checks that the route's code type parameter
 * selects at least one known code type.
 */
package com.sankuai.saas.foundation.scancode.component;

import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.appevent.permission.PrivacyPermissionBean;
import com.sankuai.saas.foundation.scancode.enumeration.CodeType;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Condition;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.NumberUtils;

import rx.subjects.Subject;

/**
 * 扫码跳转判断
 */
public final class Conditions {

    /**
     * 相机权限判断
     *
     * @param routeMessage 路由消息
     * @return 相机权限状态
     */
    @Condition(uri = "scan/condition/checkCameraPermission")
    public static boolean checkPermission(final RouteMessage routeMessage) {
        return BundlePlatform.getService(AppEventService.class)
                .checkPrivacyPermission("Camera", "your-privacy-token");
    }

    @Condition(uri = "scan/condition/checkCameraPermissionAndRequest")
    public static void checkPermissionAndRequest(final RouteMessage msg, final Subject<Boolean, Boolean> observer) {
        final AppEventService service = BundlePlatform.getService(AppEventService.class);
        // If the permission is already held, true is emitted at once; otherwise the request
        // callback forwards the answer to the same observer, so the observer receives the outcome
        // on either branch.
        if (service.checkPrivacyPermission("Camera", "your-privacy-token")) {
            observer.onNext(true);
        } else {
            service.requestPrivacyPermission(
                    PrivacyPermissionBean.create("Camera", "your-privacy-token", "扫码需要使用相机权限"),
                    observer::onNext);
        }
    }

    @Condition(uri = "scan/condition/checkScanParameter")
    public static boolean checkScanParameter(final RouteMessage routeMessage) {
        // A missing parameter takes the fallback 0 (UNKNOWN), which fails the mask test; for
        // example "4" (QR_CODE) passes, while "8" fails because it has no bit inside ALL_CODE (7).
        final int codeType = NumberUtils.parseIntOr(routeMessage.getParams().get(CodeType.KEY_CODE_TYPE), 0);
        return (codeType & CodeType.ALL_CODE) != 0;
    }
}
