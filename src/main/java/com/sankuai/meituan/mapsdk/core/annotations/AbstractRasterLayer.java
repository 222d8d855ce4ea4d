/*
 * Base for raster annotations that gives each one an image source, a layer built on it, and a
 * feature whose "id" property is the layer id; createLayers() makes a new source on each call.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import com.sankuai.meituan.mapsdk.core.LayerManager;
import com.sankuai.meituan.mapsdk.core.interfaces.IRasterLayer;
import com.sankuai.meituan.mapsdk.core.render.model.ImageSource;

public abstract class AbstractRasterLayer extends Annotation implements IRasterLayer {
    public AbstractRasterLayer(AnnotationContext context) {
        super(context);
    }

    @Override
    public void createLayers() {
        LayerManager layerManager = context.getLayerManager();
        source = new ImageSource(context.getRenderEngine(), null, null);
        layer = layerManager.addLayer(null, source);
        feature = source.createFeature();
        feature.setStringProperty("id", layer.getId());
    }
}
