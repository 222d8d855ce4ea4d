/*
 * Option holder with no fields, so deepClone returns a new empty instance.
 */
package com.meituan.sankuai.navisdk_ui.option;

import androidx.annotation.Keep;

@Keep
public class MapViewOverlayOptions {

    public MapViewOverlayOptions deepClone() {
        MapViewOverlayOptions result = new MapViewOverlayOptions ();
        return result;
    }
}
