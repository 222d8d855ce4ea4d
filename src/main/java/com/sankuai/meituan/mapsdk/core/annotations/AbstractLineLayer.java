/*
 * Base for line annotations that draw with two render layers: the inherited layer, whose feature
 * carries the layer id, and a second lineLayer with its own GeoJSON source. Width, visibility and
 * zoom range changes go to both layers, and remove() tears down the second layer and its source
 * before the inherited cleanup.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import com.sankuai.meituan.mapsdk.core.LayerManager;
import com.sankuai.meituan.mapsdk.core.render.model.GeoJsonSource;
import com.sankuai.meituan.mapsdk.core.render.model.Layer;
import com.sankuai.meituan.mapsdk.core.render.model.Source;
import com.sankuai.meituan.mapsdk.core.utils.CommonUtils;

public abstract class AbstractLineLayer extends Annotation {

    /**
     * layer for the line
     */
    public Layer lineLayer;

    /**
     * source of lineLayer
     */
    public Source lineSource;

    public AbstractLineLayer(AnnotationContext context) {
        super(context);
    }

    @Override
    public void createLayers() {
        //创建图层
        LayerManager layerManager = context.getLayerManager();
        // An existing source is reused, so a subclass may set source before this runs; otherwise a
        // new GeoJSON source is made.
        if (source == null) {
            source = new GeoJsonSource(context.getRenderEngine(), null, true);
        }
        layer = layerManager.addLayer(null, source);
        layer.setCollisionEnabled(false);
        feature = source.createFeature();
        feature.setStringProperty("id", layer.getId());
        lineSource = new GeoJsonSource(context.getRenderEngine(), null, true);
        lineLayer = layerManager.addLayer(null, lineSource);
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
        // The same offset width and dashed flag go to both layers so they stay matched; the raw
        // width is stored even after removal.
        float offset = CommonUtils.addBaseOffset(width);
        if (!isRemoved()) {
            layer.setLineWidth(offset, dashed);
            lineLayer.setLineWidth(offset, dashed);
        }
    }

    @Override
    public void remove() {
        if (isRemoved()) {
            return;
        }
        // The layer is removed before its source and both fields are nulled; the isRemoved() check
        // above stops repeat calls.
        layerManager.removeLayer(lineLayer);
        context.removeLayer(lineLayer.getId());
        lineLayer = null;
        layerManager.removeSource(lineSource);
        lineSource = null;
        super.remove();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (isRemoved()) {
            return;
        }
        lineLayer.setVisible(visible);
    }

    @Override
    public void setMaxZoom(float zoom) {
        super.setMaxZoom(zoom);
        if (!isRemoved()) {
            // Uses the maxZoom field, read after the super call, converted to the render engine's
            // zoom scale.
            lineLayer.setMaxZoom((float) context.getRenderEngine().toRenderZoom(maxZoom));
        }
    }

    @Override
    public void setMinZoom(float zoom) {
        super.setMinZoom(zoom);
        if (!isRemoved()) {
            lineLayer.setMinZoom((float) context.getRenderEngine().toRenderZoom(minZoom));
        }
    }
}
