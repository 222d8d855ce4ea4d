// Stand-in for the native map renderer SDK's zoom hook: the renderer converts the SDK's zoom levels to its
// own scale and back through it.
package com.meituan.mtmap.rendersdk;

public interface IZoomUtil {
    double toRenderZoom(double zoom);

    double fromRenderZoom(double renderZoom);
}
