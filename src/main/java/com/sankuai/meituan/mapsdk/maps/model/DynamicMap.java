/*
 * Wraps an IDynamicMap delegate and implements the same interface by forwarding each call with its
 * arguments unchanged. Unlike the other wrappers, every method first checks the delegate for null
 * and silently does nothing when it is null, so a DynamicMap built from null accepts calls without
 * effect. The class keeps no state besides the delegate and the three string constants.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import com.sankuai.meituan.mapsdk.maps.interfaces.IDynamicMap;

/**
 * 动态地图
 */
public final class DynamicMap implements IDynamicMap {

    public static final String NORMAL = "normal";
    public static final String SELECTING = "selecting";
    public static final String STATE = "state";

    /**
     * Package-visible and not final, so code in this package can replace it after construction;
     * each method reads it again on every call.
     */
    IDynamicMap delegate;

    /**
     * Null is accepted here; each method checks for it before forwarding.
     */
    public DynamicMap(IDynamicMap dynamicMap) {
        this.delegate = dynamicMap;
    }

    /**
     * The four string arguments are passed on in the same order; nothing here interprets them.
     */
    @Override
    public void addDynamicMapLayer(String s, String s1, String s2, String s3) {
        if (delegate != null) {
            delegate.addDynamicMapLayer(s, s1, s2, s3);
        }
    }

    @Override
    public void setDynamicMapStyle(String s, String s1) {
        if (delegate != null) {
            delegate.setDynamicMapStyle(s, s1);
        }
    }

    @Override
    public void setDynamicMapIcon(BitmapDescriptor bitmapDescriptor) {
        if (delegate != null) {
            delegate.setDynamicMapIcon(bitmapDescriptor);
        }
    }

    @Override
    public void addDynamicMapMarker(String s, String s1, String s2) {
        if (delegate != null) {
            delegate.addDynamicMapMarker(s, s1, s2);
        }
    }

    @Override
    public void clearDynamicMap() {
        if (delegate != null) {
            delegate.clearDynamicMap();
        }
    }

    @Override
    public void showDynamicMap() {
        if (delegate != null) {
            delegate.showDynamicMap();
        }
    }

    @Override
    public void hideDynamicMap() {
        if (delegate != null) {
            delegate.hideDynamicMap();
        }
    }

    /**
     * The arguments go through as given; the int color and the selected flag are not validated
     * here.
     */
    @Override
    public void setDynamicMapProperty(String resid, String name, int color, boolean selected) {
        if (delegate != null) {
            delegate.setDynamicMapProperty(resid, name, color, selected);
        }
    }

    @Override
    public void removeDynamicMapLayer(String s) {
        if (delegate != null) {
            delegate.removeDynamicMapLayer(s);
        }
    }

    @Override
    public void removeDynamicMapSource(String s) {
        if (delegate != null) {
            delegate.removeDynamicMapSource(s);
        }
    }

    @Override
    public void setDynamicMapSource(String s, String s1) {
        if (delegate != null) {
            delegate.setDynamicMapSource(s, s1);
        }
    }

    @Override
    public void setDynamicMapLayer(String s, String s1) {
        if (delegate != null) {
            delegate.setDynamicMapLayer(s, s1);
        }
    }

    /**
     * Forwards to the delegate's setLegacyDynamicMapColor rather than its setDynamicMapColor, so
     * this method and setLegacyDynamicMapColor below reach the same delegate call with the same
     * arguments.
     */
    @Override
    public void setDynamicMapColor(String s, String s1, int i) {
        if (delegate != null) {
            delegate.setLegacyDynamicMapColor(s, s1, i);
        }
    }

    @Override
    public void setDynamicMapPlaceholder(BitmapDescriptor bitmapDescriptor) {
        if (delegate != null) {
            delegate.setDynamicMapPlaceholder(bitmapDescriptor);
        }
    }

    @Override
    public void addDynamicMapSource(String s, String s1, String s2) {
        if (delegate != null) {
            delegate.addDynamicMapSource(s, s1, s2);
        }
    }

    @Override
    public void removeDynamicMapGeoJSON(String s) {
        if (delegate != null) {
            delegate.removeDynamicMapGeoJSON(s);
        }
    }

    /**
     * Same delegate call as setDynamicMapColor above.
     */
    @Override
    public void setLegacyDynamicMapColor(String s, String s1, int i) {
        if (delegate != null) {
            delegate.setLegacyDynamicMapColor(s, s1, i);
        }
    }

    /**
     * Also does nothing when the delegate is null, so no reset happens and no error is reported.
     */
    @Override
    public void resetDynamicMap() {
        if (delegate != null) {
            delegate.resetDynamicMap();
        }
    }

    @Override
    public void setDynamicMapFilter(String s, String s1) {
        if (delegate != null) {
            delegate.setDynamicMapFilter(s, s1);
        }
    }

    @Override
    public void setDynamicMapVisible(String s, String s1, boolean b) {
        if (delegate != null) {
            delegate.setDynamicMapVisible(s, s1, b);
        }
    }
}
