package com.sankuai.meituan.mapsdk.core.annotations;

import com.sankuai.meituan.mapsdk.core.MapImpl;
import com.sankuai.meituan.mapsdk.core.render.model.Source;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * The images the overlays draw with, in the renderer by name: an image is added to the renderer when
 * a first source uses it and removed when the last one lets it go.
 */
public class BitmapDescriptorManager {
    public final MapImpl map;
    public final Map<String, Integer> refCounts = new HashMap<>();

    public BitmapDescriptorManager(MapImpl map) {
        this.map = map;
    }

    /** The source uses the new image instead of the old one. */
    public synchronized void replace(Source source, BitmapDescriptor newBitmap, BitmapDescriptor oldBitmap) {
        if (newBitmap != null && newBitmap != oldBitmap) {
            String key = newBitmap.getName();
            Integer count = refCounts.get(key);
            if (count == null) {
                map.getRenderEngine().addImage(key, newBitmap.getBitmap());
                count = 0;
            }
            refCounts.put(key, count + 1);
            if (source != null) {
                source.addImage(key);
            }
        }
        if (oldBitmap != null && oldBitmap != newBitmap) {
            release(source, oldBitmap);
        }
    }

    /** The source no longer uses the image. */
    public synchronized void release(Source source, BitmapDescriptor bitmap) {
        if (bitmap == null) {
            return;
        }
        String key = bitmap.getName();
        Integer count = refCounts.get(key);
        if (count == null) {
            return;
        }
        if (count <= 1) {
            refCounts.remove(key);
            map.getRenderEngine().removeImage(key);
        } else {
            refCounts.put(key, count - 1);
        }
    }

    /** Removes every image from the renderer. */
    public synchronized void release() {
        for (String key : refCounts.keySet()) {
            map.getRenderEngine().removeImage(key);
        }
        refCounts.clear();
    }

    public synchronized int getRefCount(String key) {
        Integer count = refCounts.get(key);
        return count == null ? 0 : count;
    }
}
