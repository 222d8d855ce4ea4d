/*
 * Holds an enable switch and a string-to-string map named preloadMap.
 */
package com.meituan.sankuai.navisdk.dynamic.model;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class DynamicHornModel {
    public boolean enable;
    public Map<String, String> preloadMap;
}
