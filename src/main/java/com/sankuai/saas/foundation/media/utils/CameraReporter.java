/*
 * Reports camera lifecycle events (preview and capture success or failure, and falling back from
 * one camera type to another) as log messages. Every public method first calls createCommonMessage
 * to get a message carrying the fixed scene and module, the camera type and the bundle name and
 * version. It then sets its own event name, adds event-specific values and calls report. The class
 * holds no state, so the methods can be called in any order.
 */
package com.sankuai.saas.foundation.media.utils;

import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.media.camera.AbsCameraView;
import com.sankuai.saas.foundation.media.mrncamera.CameraViewParams;

public class CameraReporter {
    /**
     * Scene and module tags stamped on every message built here; changing them changes the tags on
     * every camera event.
     */
    private static final String LOG_SCENE = "qnh";
    private static final String LOG_MODULE = "camera";

    /**
     * Builds the shared part of each event without reporting it, and the caller adds the event
     * name and sends it. currentCameraType must be non-null because its getValue is read
     * unconditionally. The type and level are the same fixed numbers for every camera event.
     */
    private static IMessage createCommonMessage(AbsCameraView.CameraViewType currentCameraType, CameraViewParams mCameraParams, String bundleName, String bundleVersion) {
        final IMessage message = CodeLogger.obtainMessage()
                .setScene(LOG_SCENE)
                .setModule(LOG_MODULE)
                .setType(0)
                .setLevel(2)
                .putValue("cameraType", currentCameraType.getValue())
                .putValue("bundleName", bundleName)
                .putValue("bundleVersion", bundleVersion);
        // Without params only the type and bundle fields are sent. Facing, flash, aspect, the
        // measure specs and the view edges are added only when params exist.
        if (mCameraParams != null) {
            message.putValue("useFront", mCameraParams.isUseFront());
            message.putValue("flashMode", mCameraParams.getFlashMode());
            message.putValue("aspectType", mCameraParams.getAspectType());
            message.putValue("cameraWidth", mCameraParams.getWidthMeasureSpec());
            message.putValue("cameraHeight", mCameraParams.getHeightMeasureSpec());
            message.putValue("cameraLeft", mCameraParams.getLeft());
            message.putValue("cameraTop", mCameraParams.getTop());
            message.putValue("cameraRight", mCameraParams.getRight());
            message.putValue("cameraBottom", mCameraParams.getBottom());
        }
        return message;

    }

    public static void onCaptureFailed(String bundleName,
                                       String bundleVersion,
                                       AbsCameraView.CameraViewType currentCameraType,
                                       CameraViewParams mCameraParams,
                                       int errorType,
                                       String errorMessage) {
        // Failure code and text go under the generic keys code and reason, the same keys
        // onPreviewFailed uses, so only the event name tells the two apart.
        createCommonMessage(currentCameraType, mCameraParams, bundleName, bundleVersion)
                .setEvent("capture_failed")
                .putValue("code", errorType)
                .putValue("reason", errorMessage)
                .report();
    }

    public static void onCaptureSuccess(String bundleName,
                                        String bundleVersion,
                                        AbsCameraView.CameraViewType currentCameraType,
                                        CameraViewParams mCameraParams,
                                        String photoPath,
                                        long costTime) {
        // The elapsed time goes into the report value rather than a keyed field, while the photo
        // path is a keyed field.
        createCommonMessage(currentCameraType, mCameraParams, bundleName, bundleVersion)
                .setEvent("capture_success")
                .putValue("path", photoPath)
                .setReportValue(costTime)
                .report();
    }

    public static void onFallBack(String bundleName,
                                  String bundleVersion,
                                  AbsCameraView.CameraViewType oldCameraType,
                                  AbsCameraView.CameraViewType targetCameraType,
                                  CameraViewParams mCameraParams,
                                  int errorType, int errorCode) {
        // The old type fills both the common cameraType field and curType, so the event carries
        // the old and target types side by side. targetCameraType must also be non-null. Unlike
        // the failure events, the two error numbers keep separate keys.
        createCommonMessage(oldCameraType, mCameraParams, bundleName, bundleVersion)
                .setEvent("fallback")
                .putValue("curType", oldCameraType.getValue())
                .putValue("fallBackType", targetCameraType.getValue())
                .putValue("errorType", errorType)
                .putValue("errorCode", errorCode)
                .report();
    }

    public static void onPreviewFailed(String bundleName,
                                       String bundleVersion,
                                       AbsCameraView.CameraViewType currentCameraType,
                                       CameraViewParams mCameraParams,
                                       int errorType,
                                       String errorMessage) {
        createCommonMessage(currentCameraType, mCameraParams, bundleName, bundleVersion)
                .setEvent("preview_failed")
                .putValue("code", errorType)
                .putValue("reason", errorMessage)
                .report();
    }

    public static void onPreviewSuccess(String bundleName,
                                        String bundleVersion,
                                        AbsCameraView.CameraViewType currentCameraType,
                                        CameraViewParams cameraViewParams) {
        createCommonMessage(currentCameraType, cameraViewParams, bundleName, bundleVersion)
                .setEvent("preview_success")
                .report();
    }
}
