package com.sankuai.meituan.mapsdk.core;

import com.sankuai.meituan.mapsdk.core.render.model.Layer;
import com.sankuai.meituan.mapsdk.core.render.model.Source;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map's layers in drawing order and the sources under them: a layer added over a source creates
 * that source in the renderer first. Markers and their clusters share one layer and one group each.
 */
public class LayerManager {
    public final List<Layer> layers = new CopyOnWriteArrayList<>();
    public final List<Source> sources = new CopyOnWriteArrayList<>();
    public final List<LayerGroup> groups = new CopyOnWriteArrayList<>();
    public Layer markerLayer;
    public Layer clusterLayer;
    public LayerGroup markerGroup;
    public LayerGroup clusterGroup;

    /** Adds a layer (a new id when null) on top, over the source. */
    public Layer addLayer(String layerId, Source source) {
        if (source != null && !sources.contains(source)) {
            source.create(true);
            sources.add(source);
        }
        Layer layer = new Layer(layerId, source);
        layers.add(layer);
        return layer;
    }

    public void removeLayer(Layer layer) {
        if (layer != null) {
            layers.remove(layer);
        }
    }

    /** Removes the source and every layer over it from the renderer. */
    public void removeSource(Source source) {
        if (source == null) {
            return;
        }
        for (Layer layer : new ArrayList<>(layers)) {
            if (layer.getSource() == source) {
                layers.remove(layer);
            }
        }
        if (sources.remove(source)) {
            source.destroy();
        }
    }

    public LayerGroup addGroup(String layerId) {
        LayerGroup group = new LayerGroup(layerId != null ? layerId : Layer.generateLayerId());
        groups.add(group);
        return group;
    }

    public void removeGroup(LayerGroup group) {
        groups.remove(group);
    }

    public Layer getLayer(String layerId) {
        for (Layer layer : layers) {
            if (layer.getId().equals(layerId)) {
                return layer;
            }
        }
        return null;
    }

    /** Removes every layer, group and source. */
    public void clear() {
        for (Source source : new ArrayList<>(sources)) {
            removeSource(source);
        }
        layers.clear();
        groups.clear();
        markerLayer = null;
        clusterLayer = null;
        markerGroup = null;
        clusterGroup = null;
    }

    public Layer getMarkerLayer() {
        return markerLayer;
    }

    public void setMarkerLayer(Layer markerLayer) {
        this.markerLayer = markerLayer;
    }

    public Layer getClusterLayer() {
        return clusterLayer;
    }

    public void setClusterLayer(Layer clusterLayer) {
        this.clusterLayer = clusterLayer;
    }

    public LayerGroup getMarkerGroup() {
        return markerGroup;
    }

    public void setMarkerGroup(LayerGroup markerGroup) {
        this.markerGroup = markerGroup;
    }

    public LayerGroup getClusterGroup() {
        return clusterGroup;
    }

    public void setClusterGroup(LayerGroup clusterGroup) {
        this.clusterGroup = clusterGroup;
    }

    /** Layers drawn together under one id (the markers, the clusters). */
    public static class LayerGroup {
        public final String layerId;

        public LayerGroup(String layerId) {
            this.layerId = layerId;
        }

        public String getLayerId() {
            return layerId;
        }
    }
}
