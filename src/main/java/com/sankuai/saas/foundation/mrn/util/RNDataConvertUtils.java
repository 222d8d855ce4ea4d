package com.sankuai.saas.foundation.mrn.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableType;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions of values passed from JS.
 */
public class RNDataConvertUtils {

    /**
     * The string items of the array, in order; other items are skipped and a null array gives an
     * empty list.
     */
    @NonNull
    public static List<String> convertArrayToList(@Nullable ReadableArray array) {
        List<String> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.size(); i++) {
            if (array.getType(i) == ReadableType.String) {
                list.add(array.getString(i));
            }
        }
        return list;
    }
}
