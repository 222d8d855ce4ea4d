/*
 * Converts zoom levels between the caller's chosen zoom scale and the render engine's scale. Going
 * toward the renderer clamps the value and subtracts a per-mode offset. Coming back adds the
 * offset without clamping, so values outside the range do not survive a round trip.
 */
package com.sankuai.meituan.mapsdk.core.utils;

import androidx.annotation.NonNull;

import com.meituan.mtmap.rendersdk.IZoomUtil;
import com.sankuai.meituan.mapsdk.maps.interfaces.ZoomMode;

public final class ZoomUtil implements IZoomUtil {

    public static final double AMAP_OFFSET = 1.5849625007211563;
    public static final double TENCENT_OFFSET = 0.9999325295624536;
    /**
     * Defaults to MEITUAN, whose values go to the renderer only clamped, with no offset.
     */
    public ZoomMode zoomMode = ZoomMode.MEITUAN;

    @Override
    public double toRenderZoom(double zoom) {
        // MEITUAN clamps to [2, 20]. TENCENT and AMAP clamp to [3, 20] and then subtract their
        // offset. For example, AMAP zoom 10 becomes 10 - 1.585 = 8.415, and AMAP zoom 25 becomes
        // 20 - 1.585 = 18.415.
        switch (zoomMode) {
            case MEITUAN:
                return Math.max(2, Math.min(20, zoom));
            case TENCENT:
                return Math.max(3, Math.min(20, zoom)) - TENCENT_OFFSET;
            case AMAP:
                return Math.max(3, Math.min(20, zoom)) - AMAP_OFFSET;
            default:
                return zoom;
        }
    }

    @Override
    public double fromRenderZoom(double renderZoom) {
        // Adds back the offset toToRenderZoom removed. The AMAP render zoom 18.415 comes back as
        // 20, not as the original 25.
        switch (zoomMode) {
            case MEITUAN:
                return renderZoom;
            case TENCENT:
                return renderZoom + TENCENT_OFFSET;
            case AMAP:
                return renderZoom + AMAP_OFFSET;
            default:
                return renderZoom;
        }
    }

    public ZoomMode getZoomMode() {
        return zoomMode;
    }

    /**
     * Changing the mode alters how later zoom values are converted in both directions.
     */
    public void setZoomMode(@NonNull ZoomMode zoomMode) {
        this.zoomMode = zoomMode;
    }
}
