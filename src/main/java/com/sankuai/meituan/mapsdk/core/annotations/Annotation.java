/*
 * Holds an overlay's state and passes some of it on to the renderer layer that draws it. The
 * constructor either takes a layer and source or lets the subclass build them through
 * createLayers. It then takes its id from the layer, or a fresh number from the context, and
 * registers itself in the context under that id. Setters always store the value, and those that
 * touch the layer do so only while the overlay is not removed and has a layer, so stored values
 * stay readable after removal.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import com.sankuai.meituan.mapsdk.core.LayerManager;
import com.sankuai.meituan.mapsdk.core.interfaces.IAnnotation;
import com.sankuai.meituan.mapsdk.core.render.model.Feature;
import com.sankuai.meituan.mapsdk.core.render.model.Layer;
import com.sankuai.meituan.mapsdk.core.render.model.LayerOrderType;
import com.sankuai.meituan.mapsdk.core.render.model.Source;

/**
 * An overlay drawn by the renderer: one feature of a source under a layer of its own. It is added to
 * the map's annotation context when made; once removed it ignores every change.
 */
public abstract class Annotation implements IAnnotation {
    /** The levels an overlay can be drawn at: under the roads to above the labels. */
    public static final int MIN_LEVEL = 0;
    /**
     * Levels run from 0 to 2 inclusive, and clampLevel pins any other value to the nearer end.
     */
    public static final int MAX_LEVEL = 2;

    public final AnnotationContext context;
    public final LayerManager layerManager;
    public Layer layer;
    public Source source;
    public Feature feature;
    public Object sourceOptions;
    public String id;
    public boolean removed;
    public boolean visible = true;
    public boolean shown = true;
    public boolean clickable = true;
    public float opacity = 1f;
    public float rotation;
    public float zIndex;
    public int level;
    public float width;
    public boolean dashed;
    public float minZoom;
    public float maxZoom = 22;
    public Object tag;
    public Object dataObject;
    public String title;

    /**
     * Passes no layer or source, so the other constructor calls createLayers.
     */
    public Annotation(AnnotationContext context) {
        this(context, null, null);
    }

    public Annotation(AnnotationContext context, Layer layer, Source source) {
        this.context = context;
        this.layerManager = context.getLayerManager();
        this.layer = layer;
        this.source = source;
        // createLayers runs inside this base constructor, before a subclass's own field
        // initializers have run, so it must not rely on those fields.
        if (layer == null) {
            createLayers();
        }
        // With a layer, the overlay shares its id; without one, the context hands out its next
        // number as a string.
        id = this.layer != null ? this.layer.getId() : String.valueOf(context.nextId());
        // Every overlay is registered in the context as soon as it is built, keyed by this id.
        context.addAnnotation(id, this);
    }

    /** Creates the source, layer and feature this overlay is drawn with. */
    public abstract void createLayers();

    /** Applies the changes kept while the renderer was busy (see {@link AnnotationContext#addPendingAnnotation}). */
    public void applyPendingUpdate() {
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Reads the same flag as isRemoved, so there is no separate destroyed state.
     */
    public boolean isDestroyed() {
        return removed;
    }

    /**
     * For example, 5 gives 2, -1 gives 0, and 1 stays 1.
     */
    public int clampLevel(int level) {
        return Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
    }

    public void setSourceOptions(Object sourceOptions) {
        this.sourceOptions = sourceOptions;
    }

    @Override
    public void remove() {
        // A second call returns here, so the teardown runs only once.
        if (removed) {
            return;
        }
        // Set before the teardown, so any setter called afterwards skips the layer.
        removed = true;
        if (layer != null) {
            layerManager.removeLayer(layer);
            context.removeLayer(id);
        }
        if (source != null) {
            // The feature leaves its source before the source itself is removed from the layer
            // manager.
            if (feature != null) {
                source.removeFeature(feature);
            }
            layerManager.removeSource(source);
        }
        context.removeLayer(id);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    @Override
    public float getZIndex() {
        return zIndex;
    }

    @Override
    public float getZIndex2() {
        return zIndex;
    }

    /**
     * Stored clamped only; the layer is not told of the new level here.
     */
    public void setLevel(int level) {
        this.level = clampLevel(level);
    }

    public int getLevel() {
        return level;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isVisible2() {
        return visible;
    }

    /**
     * The flag is kept even after removal, so isVisible still reports the last value set.
     */
    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!removed && layer != null) {
            layer.setVisible(visible);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
        if (!removed && layer != null) {
            layer.setClickable(clickable);
        }
    }

    @Override
    public boolean isClickable() {
        return clickable;
    }

    @Override
    public float getOpacity() {
        return opacity;
    }

    /**
     * Opacity and rotation are only stored, and nothing here passes them to the layer.
     */
    @Override
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * The layer gets the width together with the current dashed flag.
     */
    public void setWidth(float width) {
        this.width = width;
        if (!removed && layer != null) {
            layer.setLineWidth(width, dashed);
        }
    }

    @Override
    public void setSize(float size) {
        setWidth(size);
    }

    /**
     * The zoom is stored as given but converted by the render engine's toRenderZoom before it
     * reaches the layer; setMinZoom does the same.
     */
    public void setMaxZoom(float zoom) {
        this.maxZoom = zoom;
        if (!removed && layer != null) {
            layer.setMaxZoom((float) context.getRenderEngine().toRenderZoom(zoom));
        }
    }

    public void setMinZoom(float zoom) {
        this.minZoom = zoom;
        if (!removed && layer != null) {
            layer.setMinZoom((float) context.getRenderEngine().toRenderZoom(zoom));
        }
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public Object getTag2() {
        return tag;
    }

    @Override
    public Object getDataObject() {
        return dataObject;
    }

    @Override
    public void setDataObject(Object obj) {
        this.dataObject = obj;
    }

    /**
     * Always the first constant of LayerOrderType.
     */
    @Override
    public LayerOrderType getLayerOrderType() {
        return LayerOrderType.values()[0];
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }
}
