/*
 * Picks a camera preview size that suits the screen and applies it to the camera.
 * initFromCameraParameters must run first: it reads the screen size, turns it to landscape, and
 * chooses a preview size from the camera's list. setDesiredCameraParameters then writes that size,
 * reads back what the camera actually kept and stores that instead, and sets the display
 * orientation to 90 degrees. The getters return these stored sizes and return null before init.
 */
package com.sankuai.saas.foundation.scancode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.scancode.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A class which deals with reading, parsing, and setting the camera parameters which are used to
 * configure the camera hardware.
 */
public final class CameraConfigurationManager {
    /**
     * Sizes below this pixel count are dropped; for example, 640x480 (307200) is kept and 320x240
     * (76800) is not.
     */
    private static final int    MIN_PREVIEW_PIXELS = 480 * 320; // normal screen
    /**
     * This is the largest allowed gap between width/height ratios. For a 1920x1080 screen (ratio
     * 1.778), 1280x960 (ratio 1.333, gap 0.444) is dropped, while 1280x720 (gap 0) is kept.
     */
    private static final double               MAX_ASPECT_DISTORTION = 0.15;

    private Size screenResolution;
    private Size cameraResolution;

    /**
     * Expects screenResolution in landscape. It returns the first exact screen match, else the
     * largest size that passes the pixel and aspect filters, else the camera's current preview
     * size.
     */
    private Size findBestPreviewSizeValue(Camera.Parameters parameters, Size screenResolution) {

        List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
        if (rawSupportedSizes == null) {
            SaLogger.debug(
                "scancode", "Device returned no supported preview sizes; using default");
            Camera.Size previewSize = parameters.getPreviewSize();
            return Size.create(previewSize.width, previewSize.height);
        }

        // Sort by size, descending
        List<Camera.Size> supportedPreviewSizes = new ArrayList<>(rawSupportedSizes);
        // Sorting by pixel count, largest first, means index 0 after filtering is the largest
        // survivor.
        Collections.sort(supportedPreviewSizes, (a, b) -> {
            int aPixels = a.height * a.width;
            int bPixels = b.height * b.width;
            return Integer.compare(bPixels, aPixels);
        });

        StringBuilder previewSizesString = new StringBuilder();
        for (Camera.Size size : supportedPreviewSizes) {
            previewSizesString.append(size.width).append('x').append(size.height).append(' ');
        }
        SaLogger.debug("scancode", "Supported preview sizes: " + previewSizesString);

        double screenAspectRatio = screenResolution.width / (double) screenResolution.height;

        // Drop sizes that are too small or too distorted; return an exact screen match if there is one
        Iterator<Camera.Size> it = supportedPreviewSizes.iterator();
        while (it.hasNext()) {
            Camera.Size supportedPreviewSize = it.next();
            int realWidth = supportedPreviewSize.width;
            int realHeight = supportedPreviewSize.height;
            int resolution = realWidth * realHeight;
            if (resolution < MIN_PREVIEW_PIXELS) {
                it.remove();
                continue;
            }

            // Portrait candidates are flipped, so both sides are compared as landscape against the
            // landscape screen size.
            boolean isCandidateLandscape = realWidth > realHeight;
            int maybeFlippedWidth = isCandidateLandscape ? realWidth : realHeight;
            int maybeFlippedHeight = isCandidateLandscape ? realHeight : realWidth;
            double aspectRatio = maybeFlippedWidth / (double) maybeFlippedHeight;
            double distortion = Math.abs(aspectRatio - screenAspectRatio);
            if (distortion > MAX_ASPECT_DISTORTION) {
                it.remove();
                continue;
            }

            // A match returns the size as the camera lists it, not flipped, because the camera
            // must be given its own dimensions.
            if (maybeFlippedWidth == screenResolution.width
                && maybeFlippedHeight == screenResolution.height) {
                Size exactPoint = Size.create(realWidth, realHeight);
                SaLogger.debug(
                    "scancode", "Found preview size exactly matching screen size: " + exactPoint);
                return exactPoint;
            }
        }

        // If no exact match, use largest preview size.
        if (!supportedPreviewSizes.isEmpty()) {
            Camera.Size largestPreview = supportedPreviewSizes.get(0);
            Size largestSize = Size.create(largestPreview.width, largestPreview.height);
            SaLogger.debug("scancode", "Using largest suitable preview size: " + largestSize);
            return largestSize;
        }

        // If there is nothing at all suitable, return current preview size
        Camera.Size defaultPreview = parameters.getPreviewSize();
        Size defaultSize = Size.create(defaultPreview.width, defaultPreview.height);
        SaLogger.debug("scancode", "No suitable preview sizes, using default: " + defaultSize);

        return defaultSize;
    }

    /**
     * Falls back to DisplayMetrics if there is no WindowManager or the display query throws.
     */
    private Size getScreenSize() {

        Context context = SaContext.getContext();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            try {
                Point screenResolution = new Point();
                manager.getDefaultDisplay().getSize(screenResolution);
                return Size.create(screenResolution.x, screenResolution.y);
            } catch (Exception e) {
                CodeLogger.reportErrorWithDefaultTitle("scancode", "getScreenSize", "result", null, e);
            }
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Size.create(metrics.widthPixels, metrics.heightPixels);
    }

    public void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        screenResolution = getScreenSize();
        SaLogger.debug("scancode", "Screen resolution: " + screenResolution);
        Size screenResolutionForCamera = screenResolution;
        // A portrait screen such as 1080x1920 becomes 1920x1080 to match the camera's landscape
        // sizes.
        if (screenResolution.width < screenResolution.height) {
            screenResolutionForCamera = Size.create(screenResolution.height, screenResolution.width);
        }
        cameraResolution = findBestPreviewSizeValue(parameters, screenResolutionForCamera);
        SaLogger.debug("scancode", "Camera resolution : " + cameraResolution);
    }

    public void setDesiredCameraParameters(Camera camera, boolean safeMode) {
        Camera.Parameters parameters = camera.getParameters();

        if (parameters == null) {
            SaLogger.debug("scancode",
                "Device error: no camera parameters are available. Proceeding without configuration.");
            return;
        }

        SaLogger.debug("scancode", "Initial camera parameters: " + parameters.flatten());

        // Safe mode only changes the log; the same preview size is written either way.
        if (safeMode) {
            SaLogger.debug(
                "scancode", "In camera config safe mode -- most settings will not be honored");
        }

        Size theCameraResolution = cameraResolution;

        // cameraResolution is set by initFromCameraParameters, which must have run before this.
        parameters.setPreviewSize(theCameraResolution.width, theCameraResolution.height);

        camera.setParameters(parameters);

        // The camera may replace the size it was given, so the value it actually kept is read back
        // and stored.
        Camera.Parameters afterParameters = camera.getParameters();
        Camera.Size afterSize = afterParameters.getPreviewSize();
        if (afterSize != null
            && (theCameraResolution.width != afterSize.width
                || theCameraResolution.height != afterSize.height)) {
            SaLogger.debug(
                "scancode",
                "Camera said it supported preview size "
                    + theCameraResolution.width
                    + 'x'
                    + theCameraResolution.height
                    + ", but after setting it, preview size is "
                    + afterSize.width
                    + 'x'
                    + afterSize.height);
            cameraResolution = Size.create(afterSize.width, afterSize.height);
        }

        // 对摄像头的角度进行矫正
        camera.setDisplayOrientation(90);
    }

    public Size getCameraResolution() {
        return cameraResolution;
    }

    public Size getScreenResolution() {
        return screenResolution;
    }
}
