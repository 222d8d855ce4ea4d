/*
 * Keeps one render layer's settings: its id, its source, style properties stored by integer key,
 * and plain fields for visibility, clickability, symbol collision, zoom range and line style. The
 * typed setters all write to the same map, so setting any type for a key replaces what was there,
 * and getProperty returns the last value stored or null. A layer made without an id takes one from
 * a counter shared by the class.
 */
package com.sankuai.meituan.mapsdk.core.render.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A render layer over one source: it keeps its style properties by their numeric keys (the
 * renderer's property ids), its zoom range, visibility and whether its symbols may collide.
 */
public class Layer {
    public static final String DEFAULT_ID_PREFIX = "msa-layer-";
    /**
     * Shared by all layers and changed only inside the class-locked generateLayerId.
     */
    private static int nextId = 0;

    public final String layerId;
    public final Source source;
    public final Map<Integer, Object> properties = new HashMap<>();
    public boolean visible = true;
    public boolean clickable = true;
    public boolean collisionEnabled = true;
    public float minZoom;
    /**
     * The zoom range runs from 0 to 22 until it is set.
     */
    public float maxZoom = 22;
    public float lineWidth;
    public boolean dashed;

    public Layer(String layerId, Source source) {
        // A null id is generated, for example "msa-layer-0" and then "msa-layer-1".
        this.layerId = layerId != null ? layerId : generateLayerId();
        this.source = source;
    }

    public static synchronized String generateLayerId() {
        return DEFAULT_ID_PREFIX + (nextId++);
    }

    public String getId() {
        return layerId;
    }

    public Source getSource() {
        return source;
    }

    public Object getProperty(int key) {
        return properties.get(key);
    }

    /**
     * Primitive values are stored boxed, so getProperty returns a Boolean, Integer or Float.
     */
    public void setBooleanProperty(int key, boolean value) {
        properties.put(key, value);
    }

    public void setIntProperty(int key, int value) {
        properties.put(key, value);
    }

    public void setFloatProperty(int key, float value) {
        properties.put(key, value);
    }

    public void setStringProperty(int key, String value) {
        properties.put(key, value);
    }

    public void setPaintProperty(int key, Object value) {
        properties.put(key, value);
    }

    public void setLineWidth(float width, boolean dashed) {
        this.lineWidth = width;
        this.dashed = dashed;
    }

    public void setCollisionEnabled(boolean enabled) {
        this.collisionEnabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }
}
