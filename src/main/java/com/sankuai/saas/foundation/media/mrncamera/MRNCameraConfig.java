/*
 * Camera choice and fallback settings parsed from JSON with Gson. The list entry at index 0 is the
 * primary camera and the entry at index 1 the fallback; unknown names map to EDFU. Fallback
 * switches only count when the list holds more than one camera.
 */
package com.sankuai.saas.foundation.media.mrncamera;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.media.camera.AbsCameraView;

import java.util.List;

/**
 * mrn 相机配置
 */
@Keep
public class MRNCameraConfig {
    public static final int DEFAULT_CAPTURE_TIMEOUT_MS = 3000;

    /**
     * 实际使用的相机类型，顺序不能变
     *
     * @see AbsCameraView.CameraViewType
     */
    @SuppressWarnings("CanBeFinal")
    @SerializedName("cameras")
    private List<String> cameras;

    /**
     * 是否启用预览兜底
     */
    @SerializedName("previewFallBack")
    private boolean previewFallBack;

    /**
     * 是否启用拍照兜底
     */
    @SerializedName("captureFallBack")
    private boolean captureFallBack;

    /**
     * 拍照超时时间(单位：毫秒)
     */
    @SerializedName("captureTimeoutMs")
    private Long captureTimeoutMs;

    /**
     * Gson builds instances through this constructor, leaving fields at their defaults until JSON
     * fills them.
     */
    public MRNCameraConfig() {
    }

    public MRNCameraConfig(List<String> cameras) {
        this.cameras = cameras;
    }

    /**
     * The boxed field is null when the JSON omits it; null, 0 or -5 all give 3000 ms, while 5000
     * is returned as is.
     */
    public long getCaptureTimeoutMs() {
        if (captureTimeoutMs == null || captureTimeoutMs <= 0) {
            return DEFAULT_CAPTURE_TIMEOUT_MS;
        }
        return captureTimeoutMs;
    }

    /**
     * 获取备选相机（第1个相机是主相机，后面的相机都是备选相机，顺序不能变）
     *
     * @return 备选相机，可能为null
     */
    public AbsCameraView.CameraViewType getFallbackCameraType() {
        // Only the second entry is read, so later entries are never used here; an unknown name
        // there becomes EDFU.
        if (cameras == null || cameras.size() <= 1) {
            // 只有一个相机没有备选相机
            return null;
        }
        AbsCameraView.CameraViewType type = AbsCameraView.CameraViewType.from(cameras.get(1));
        return type == null ? AbsCameraView.CameraViewType.EDFU : type;
    }

    /**
     * 获取主相机（第1个相机是主相机，后面的相机都是备选相机，顺序不能变）
     *
     * @return 主相机，默认兜底相机
     */
    public AbsCameraView.CameraViewType getPrimaryCameraType() {
        if (cameras == null || cameras.isEmpty()) {
            return AbsCameraView.CameraViewType.EDFU;
        }
        AbsCameraView.CameraViewType type = AbsCameraView.CameraViewType.from(cameras.get(0));
        return type == null ? AbsCameraView.CameraViewType.EDFU : type;
    }

    /**
     * Rejects a null or empty list and any blank or unrecognized entry; the switches and timeout
     * are not checked.
     */
    public boolean isValid() {
        if (CollectionUtils.isEmpty(cameras)) {
            return false;
        }
        for (String item : cameras) {
            if (item == null || item.trim().isEmpty()) {
                return false;
            }
            if (!isValidCameraType(item)) {
                return false;
            }
        }
        return true;
    }

    private boolean isValidCameraType(String cameraType) {
        AbsCameraView.CameraViewType type = AbsCameraView.CameraViewType.from(cameraType);
        return type != null;
    }

    public boolean isCaptureFallBackEnabled() {
        return this.isFallbackEnabled() && captureFallBack;
    }

    /**
     * With one camera both fallback switches read false, even if the JSON sets them true.
     */
    public boolean isFallbackEnabled() {
        return cameras != null && cameras.size() > 1;
    }

    public boolean isPreviewFallBackEnabled() {
        return this.isFallbackEnabled() && previewFallBack;
    }

    @Override
    public String toString() {
        return "CameraTypeConfig{" +
                "cameras=" + cameras +
                '}';
    }
}
