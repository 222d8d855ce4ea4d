// Stand-in for the MRN map component's helpers: which map key a map view uses.
package com.meituan.android.mrn.component.map.utils;

import android.text.TextUtils;

import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider2;

public class MapUtils {

    /** The key given for the view, else the app's key from the extra provider, else null. */
    public static String resolveMapKey(String mapKey, MRNMapExtraProvider extraDataProvider) {
        if (!TextUtils.isEmpty(mapKey)) {
            return mapKey;
        }
        if (extraDataProvider instanceof MRNMapExtraProvider2) {
            return ((MRNMapExtraProvider2) extraDataProvider).getMapKey();
        }
        return null;
    }
}
