// Stand-in for the MRN map component's performance log: records the first layout of a map view.
package com.meituan.android.mrn.component.map.utils;

import com.meituan.android.mrn.component.map.MRNMapReactPackage;

import java.util.HashMap;
import java.util.Map;

public class MRNLog {

    public static void logFirstLayout(int mapType, ConvertUtil.MapDisplayConfig displayConfig, long duration,
            boolean isTexture, Map<String, Object> extra) {
        Map<String, Number> value = new HashMap<>();
        value.put("firstLayoutDuration", duration);
        MRNMapReactPackage.getLogReporter().reportMetrics("map", "firstLayout", value);
        MRNMapReactPackage.getLogReporter().log("map", "firstLayout",
                "mapType=" + mapType + " texture=" + isTexture + " display=" + displayConfig
                        + " duration=" + duration + " extra=" + extra);
    }
}
