/*
 * Builds a ReactModuleInfoProvider from an array of module classes, keying each class by the name
 * in its @ReactModule annotation and skipping classes that lack the annotation.
 */
package com.meituan.android.mrn.utils;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Module info for a turbo package: each module class by the JS name its @ReactModule gives.
 */
public class ModuleUtil {

    public static ReactModuleInfoProvider createModuleInfoProvider(final Class[] moduleClasses) {
        final Map<String, Object> infos = new HashMap<>();
        // When two classes declare the same name, the later one in the array wins, because put
        // replaces the earlier entry.
        for (Class moduleClass : moduleClasses) {
            ReactModule annotation = (ReactModule) moduleClass.getAnnotation(ReactModule.class);
            if (annotation != null) {
                infos.put(annotation.name(), moduleClass);
            }
        }
        return new ReactModuleInfoProvider() {
            @Override
            public Map<String, Object> getReactModuleInfos() {
                return infos;
            }
        };
    }
}
