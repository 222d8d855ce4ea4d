/*
 * Abstract FrameLayout base for camera preview views, leaving preview control, capture, flash,
 * lens switching, aspect changes and running state to subclasses. Nested enums describe flash
 * modes, preview aspect ratios and camera implementation kinds. CameraViewType can also map a
 * string name back to its constant.
 */
package com.sankuai.saas.foundation.media.camera;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public abstract class AbsCameraView extends FrameLayout {

    public AbsCameraView(@NonNull Context context) {
        super(context);
    }

    public enum FlashMode {
        OFF, ON, AUTO

    }

    /**
     * Takes the flash mode as a string, unlike setFlashMode, which takes the enum.
     */
    public abstract void startPreview(String flashMode);

    public abstract void stopPreview();

    public abstract void takePicture(String fileDir, OnCapturePictureLister lister);

    public abstract void setFlashMode(FlashMode flashModel);

    public abstract void toggleFrontCamera(boolean isFront);

    public abstract boolean updateAspectType(AspectType aspectType);


    public abstract int getPreviewWindowWidth();

    public abstract int getPreviewWindowHeight();

    public abstract void setOnCameraPreviewListener(OnCameraPreviewListener listener);

    public abstract boolean isCameraRunning();

    public enum AspectType {
        /**
         * 1:1
         */
        Square,

        /**
         * 3:4
         */
        Vertical_3_4,

        /**
         * 9:16
         */
        Vertical_9_16
    }

    public enum CameraViewType {
        /**
         * camera is edfu
         */
        EDFU("edfu"),
        /**
         * camera is peacock
         */
        PEACOCK("peacock"),
        /**
         * camera is empower
         */
        EMPOWER("empower");

        private final String value;

        CameraViewType(String value) {
            this.value = value;
        }

        /**
         * Matching ignores case, so "Edfu" and "EDFU" both yield EDFU. Null, empty or unmatched
         * strings return null, so callers must handle null.
         */
        public static CameraViewType from(String aspectType) {
            if (TextUtils.isEmpty(aspectType)) {
                return null;
            }
            for (CameraViewType type : CameraViewType.values()) {
                if (type.value.equalsIgnoreCase(aspectType)) {
                    return type;
                }
            }
            return null;
        }

        public String getValue() {
            return value;
        }
    }
}
