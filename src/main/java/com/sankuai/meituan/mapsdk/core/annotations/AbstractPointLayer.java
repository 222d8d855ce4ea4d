/*
 * Base for point annotations that creates the single layer, source and feature that the inherited
 * annotation code works on.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import com.sankuai.meituan.mapsdk.core.LayerManager;
import com.sankuai.meituan.mapsdk.core.interfaces.IPointLayer;
import com.sankuai.meituan.mapsdk.core.render.model.GeoJsonSource;
import com.sankuai.meituan.mapsdk.core.render.model.Layer;
import com.sankuai.meituan.mapsdk.core.render.model.Source;
import com.sankuai.meituan.mapsdk.core.render.model.SourceThreadMode;

/**
 * model-annotations，点图层操作实现抽象类
 */

public abstract class AbstractPointLayer extends Annotation implements IPointLayer {

    public AbstractPointLayer(AnnotationContext context) {
        super(context);
    }

    public AbstractPointLayer(AnnotationContext context, Layer layer, Source source) {
        super(context, layer, source);
    }

    @Override
    public void createLayers() {
        //创建图层
        LayerManager layerManager = context.getLayerManager();
        // A new source is made on each call, unlike the line base class, and it runs in
        // render-thread mode.
        source = new GeoJsonSource(context.getRenderEngine(), null, false, SourceThreadMode.RenderThread);
        layer = layerManager.addLayer(null, source);
        layer.setBooleanProperty(4002, false);
        feature = source.createFeature();
        // The feature is tagged with the id of its own layer.
        feature.setStringProperty("id", layer.getId());
    }
}
