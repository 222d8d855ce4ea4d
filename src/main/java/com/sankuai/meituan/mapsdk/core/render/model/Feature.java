/*
 * A Feature belongs to one Source, and the render engine identifies it by the source's native
 * handle plus featureId. Each typed property setter sends the key and value to the engine and also
 * copies them into the local properties map, but only when both the engine and the source are set;
 * otherwise the call does nothing at all. setProperties routes the values of a mixed map to these
 * typed setters. The geometry setters send coordinates to the engine and keep no local copy.
 */
package com.sankuai.meituan.mapsdk.core.render.model;

import com.meituan.mtmap.rendersdk.SdkExceptionHandler;
import com.sankuai.meituan.mapsdk.core.render.IRenderEngine;
import com.sankuai.meituan.mapsdk.mapcore.utils.Validator;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class Feature {
    /**
     * Sequential index assigned by Source.createFeature; the engine finds the feature by this id
     * within its source.
     */
    public int featureId;
    public Source source;
    /**
     * Local copy of the properties sent to the engine; Source.assignRank reads the rank values
     * from here.
     */
    public HashMap<String, Object> properties;
    public IRenderEngine renderEngine;

    public static final boolean DEBUG_ENABLED = false;

    public Feature(IRenderEngine engine, Source source, int id) {
        this.renderEngine = engine;
        this.source = source;
        this.featureId = id;
        this.properties = new HashMap<>();
    }

    /**
     * Builds a string of the requested length from letters and digits, with a new Random on each
     * call. A length of zero or less returns an empty string. Any exception is passed to
     * SdkExceptionHandler and an empty string is returned.
     */
    public static String generateRandomString(int length) {
        try {
            String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            Random random = new Random();
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < length; i++) {
                int number = random.nextInt(base.length());
                stringBuffer.append(base.charAt(number));
            }
            return stringBuffer.toString();

        } catch (Exception t) {
            SdkExceptionHandler.handleException(t);
        }
        return "";
    }

    /*
     * Property
     */
    public void setFloatProperty(String key, float value) {
        // This check also controls the local map, so without an engine or source the property is
        // not stored anywhere.
        if (renderEngine != null && source != null) {
            renderEngine.addFeatureProperty(source.nativeHandle, featureId, key, value);
            properties.put(key, value);
        }
    }

    public void setStringProperty(String key, String value) {
        if (renderEngine != null && source != null) {
            renderEngine.addFeatureProperty(source.nativeHandle, featureId, key, value);
            properties.put(key, value);
        }
    }

    public void setBooleanProperty(String key, boolean value) {
        if (renderEngine != null && source != null) {
            renderEngine.addFeatureProperty(source.nativeHandle, featureId, key, value);
            properties.put(key, value);
        }
    }

    public void setDoubleArrayProperty(String key, double values[]) {
        if (renderEngine != null && source != null) {
            renderEngine.addFeatureProperty(source.nativeHandle, featureId, key, values);
            // The map keeps the array reference itself, so later changes the caller makes to the
            // array also appear here.
            properties.put(key, values);
        }
    }

    public void setLongArrayProperty(String key, long values[]) {
        if (renderEngine != null && source != null) {
            renderEngine.addFeatureProperty(source.nativeHandle, featureId, key, values);
            properties.put(key, values);
        }
    }

    public void setStringArrayProperty(String key, String[] values) {
        if (renderEngine != null && source != null) {
            renderEngine.addFeatureProperty(source.nativeHandle, featureId, key, values);
            properties.put(key, values);
        }
    }

    public void setPointGeometry(FeatureType type, LatLng latLng) {
        if (renderEngine != null && source != null) {
            // Invalid coordinates are dropped silently and the engine is not called.
            if (Validator.isValidLatLng(latLng)) {
                renderEngine.setFeatureGeometry(source.nativeHandle, featureId, type, latLng);
            }
        }
    }

    public void setPathGeometry(FeatureType type, List<LatLng> latLngList) {
        if (renderEngine != null && source != null) {
            renderEngine.setFeatureGeometry(source.nativeHandle, featureId, type, latLngList);
        }
    }

    public void setMultiGeometry(FeatureType type, List<List<LatLng>> latLngList) {
        if (renderEngine != null && source != null) {
            renderEngine.setFeatureMultiGeometry(source.nativeHandle, featureId, type, latLngList);
        }
    }

    /**
     * Walks a copy of the key set and chooses a setter by runtime type. Null values are skipped,
     * and any type other than Boolean, long[], Float, String, String[] or double[] is ignored; a
     * Double or Integer value, for example, is never set.
     */
    public void setProperties(HashMap<String, Object> properties) {
        if (properties == null) {
            return;
        }
        Set<String> set = properties.keySet();
        List<String> keyList = new ArrayList<>(set);

        for (String key : keyList) {
            Object object = properties.get(key);
            if (object == null) {
                continue;
            }
            if (object instanceof Boolean) {
                setBooleanProperty(key, (Boolean) object);
            } else if (object instanceof long[]) {
                setLongArrayProperty(key, (long[]) object);
            } else if (object instanceof Float) {
                setFloatProperty(key, (Float) object);
            } else if (object instanceof String) {
                setStringProperty(key, (String) object);
            } else if (object instanceof String[]) {
                setStringArrayProperty(key, (String[]) object);
            } else if (object instanceof double[]) {
                setDoubleArrayProperty(key, (double[]) object);
            }
        }
    }

    /**
     * Removes only the local entry; the engine is not told, so the rendered feature keeps the
     * property.
     */
    public void removeProperty(String key) {
        properties.remove(key);
    }

    public HashMap<String, Object> getProperties() {
        return properties;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public boolean hasProperty(String key) {
        return properties.containsKey(key);
    }

    /**
     * Changes only the reference that later setters use; properties already sent under the old
     * source stay there.
     */
    public void setSource(Source source) {
        this.source = source;
    }
}
