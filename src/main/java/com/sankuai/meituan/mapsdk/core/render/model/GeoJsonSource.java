/*
 * GeoJSON source whose native object is built and registered with the engine when create is
 * called; clustering and thread mode are chosen at construction.
 */
package com.sankuai.meituan.mapsdk.core.render.model;

import com.sankuai.meituan.mapsdk.core.render.IRenderEngine;
import com.sankuai.meituan.mapsdk.mapcore.utils.Validator;
import com.sankuai.meituan.mapsdk.maps.model.TileCacheType;

public class GeoJsonSource extends Source {
    public boolean clustered;
    public SourceThreadMode threadMode;

    /**
     * Uses RenderThread as the default thread mode.
     */
    public GeoJsonSource(IRenderEngine engine, String sourceId, boolean clustered) {
        this(engine, sourceId, clustered, SourceThreadMode.RenderThread);
    }

    public GeoJsonSource(IRenderEngine engine, String sourceId, boolean clustered, SourceThreadMode threadMode) {
        super(engine, sourceId);
        this.clustered = clustered;
        this.threadMode = threadMode;
    }

    @Override
    public boolean create(boolean useCache) {
        // A non-zero nativeHandle means the native source already exists, so repeated create calls
        // keep it instead of building a second one.
        if (renderEngine != null && !Validator.isNonZero(nativeHandle)) {
            nativeHandle = renderEngine.createGeoJsonSource(sourceId, clustered, threadMode);
            renderEngine.addGeoJsonSource(nativeHandle);

            // When useCache is false, the engine is told to keep no tile cache for this source id.
            if (!useCache) {
                renderEngine.setSourceTileCacheType(sourceId, TileCacheType.NoCache.getValue());
            }
        }

        return Validator.isNonZero(nativeHandle);
    }

    @Override
    public void destroy() {
        if (renderEngine != null) {
            renderEngine.removeAndDestroyGeoJsonSource(nativeHandle);
        }
    }

    /**
     * Goes straight to the engine; the threadMode field is not updated and still holds the
     * constructor value.
     */
    public void setThreadMode(SourceThreadMode threadMode) {
        if (renderEngine != null) {
            renderEngine.setGeoJsonSourceThreadMode(nativeHandle, threadMode);
        }
    }
}
