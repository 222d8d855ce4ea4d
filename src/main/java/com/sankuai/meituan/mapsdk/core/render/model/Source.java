/*
 * Base class for map data sources. Subclasses create and destroy the native object behind
 * nativeHandle, and this class manages its features. Features get sequential ids from
 * featureCount, and after each creation or clear the count is sent to the engine through
 * setFeatureNum. Image references and feature removal go to the engine by handle, and assignRank
 * places one feature above the highest rank of all features.
 */
package com.sankuai.meituan.mapsdk.core.render.model;

import com.sankuai.meituan.mapsdk.core.annotations.IBitmapUser;
import com.sankuai.meituan.mapsdk.core.render.IRenderEngine;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class Source implements IBitmapUser {
    public static final String DEFAULT_ID_PREFIX = "msa-source-";

    public IRenderEngine renderEngine;
    /**
     * Zero until a subclass's create stores the engine's handle; every engine call in this class
     * passes it.
     */
    public long nativeHandle;

    public List<Feature> features;
    /**
     * Next feature id, and the count that syncFeatureNum sends to the engine. removeFeature does
     * not lower it, so ids are not reused until clearFeatures resets it to zero.
     */
    public int featureCount = 0;

    public String sourceId;

    public Source(IRenderEngine engine, String sourceId) {
        this.renderEngine = engine;
        if (sourceId != null) {
            this.sourceId = sourceId;
        } else {
            this.sourceId = generateSourceId();
        }
        features = new ArrayList<>();
    }

    /**
     * The id is the prefix followed by the current System.nanoTime reading.
     */
    public static String generateSourceId() {
        return DEFAULT_ID_PREFIX + System.nanoTime();
    }

    public abstract boolean create(boolean useCache);

    public abstract void destroy();

    @Override
    public String getId() {
        return sourceId;
    }

    private void syncFeatureNum() {
        if (renderEngine != null) {
            renderEngine.setFeatureNum(nativeHandle, featureCount);
        }
    }

    @Override
    public void refImages(Collection<String> imageIds) {
        if (renderEngine != null) {
            renderEngine.refImages(nativeHandle, new ArrayList<>(imageIds));
        }
    }

    /**
     * The post-increment gives the first feature id 0 and then tells the engine the count is 1.
     */
    public Feature createFeature() {
        Feature feature = new Feature(renderEngine, this, featureCount++);
        features.add(feature);
        syncFeatureNum();
        return feature;
    }

    public Feature addPointFeature(FeatureType type, LatLng location) {
        Feature feature = createFeature();
        feature.setPointGeometry(type, location);
        return feature;
    }

    public Feature addPathFeature(FeatureType type, List<LatLng> path) {
        Feature feature = createFeature();
        feature.setPathGeometry(type, path);
        return feature;
    }

    public Feature addMultiFeature(FeatureType type, List<List<LatLng>> path) {
        Feature feature = createFeature();
        feature.setMultiGeometry(type, path);
        return feature;
    }

    public void addImage(String image) {
        if (image == null) {
            return;
        }
        List<String> images = new ArrayList<>();
        images.add(image);
        addImages(images);
    }

    public void addImages(List<String> images) {
        if (renderEngine != null) {
            renderEngine.refImages(nativeHandle, images);
        }
    }

    public void clearFeatures() {
        features.clear();
        featureCount = 0;
        syncFeatureNum();
    }

    /**
     * Without an engine the local list is left unchanged as well; featureCount is never lowered,
     * so the engine's feature number still counts the removed id.
     */
    public void removeFeature(Feature feature) {
        if (renderEngine != null) {
            renderEngine.removeFeature(nativeHandle, feature.featureId);
            features.remove(feature);
        }
    }

    public void setAutoMergePropertyKey(String propertyKey) {
        if (renderEngine != null) {
            renderEngine.setAutoMergePropertyKey(nativeHandle, propertyKey);
        }
    }

    /**
     * Features that have an originalRank get it back as their rank first, and the target's current
     * rank is saved as its originalRank so a later call can restore it. A feature without a Float
     * rank fails the cast, is logged and is skipped. For example, if the other features have ranks
     * 2 and 5 and the target has 3, maxRank is 5 and the target gets 6. maxRank starts at 0, so
     * the result is at least 1.
     */
    public void assignRank(Feature feature) {
        if (feature == null) {
            return;
        }
        float maxRank = 0;
        for (Feature f : features) {
            try {
                float rank;
                if (f.hasProperty("originalRank")) {
                    rank = (Float) f.getProperty("originalRank");
                    f.setFloatProperty("rank", rank);
                } else {
                    rank = (Float) f.getProperty("rank");
                }
                maxRank = Math.max(maxRank, rank);
                if (f.equals(feature)) {
                    f.setFloatProperty("originalRank", rank);
                }
            } catch (Exception e) {
                LogUtil.warn("feature has no rank");
            }
        }

        feature.setFloatProperty("rank", maxRank + 1);
    }

}
