/*
 * Raster tile source built from a tile URL template and a tile size. Each create call registers a
 * new native source with the engine, and success is judged by a non-zero handle.
 */
package com.sankuai.meituan.mapsdk.core.render.model;

import com.sankuai.meituan.mapsdk.core.render.IRenderEngine;
import com.sankuai.meituan.mapsdk.core.render.RenderEngine;
import com.sankuai.meituan.mapsdk.mapcore.utils.Validator;

public class RasterSource extends Source {
    public String tileUrl;
    public int tileSize;

    /**
     * Takes the concrete RenderEngine, but Source stores it in an IRenderEngine field.
     */
    public RasterSource(RenderEngine renderEngine, String sourceId, String tileUrl, int tileSize) {
        super(renderEngine, sourceId);
        this.tileUrl = tileUrl;
        this.tileSize = tileSize;
    }

    @Override
    public boolean create(boolean useCache) {
        IRenderEngine engine = this.renderEngine;
        if (engine != null) {
            nativeHandle = engine.createRasterSource(sourceId, tileUrl, tileSize);
            renderEngine.addRasterSource(nativeHandle);
        }
        return Validator.isNonZero(nativeHandle);
    }

    @Override
    public void destroy() {
        if (renderEngine != null) {
            renderEngine.removeAndDestroyRasterSource(nativeHandle);
        }
    }
}
