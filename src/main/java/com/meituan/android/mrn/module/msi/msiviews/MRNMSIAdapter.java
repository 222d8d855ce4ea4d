package com.meituan.android.mrn.module.msi.msiviews;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;
import com.meituan.msi.component.IMsiComponent;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What MRN needs to know of MSI's components to show them as React views: their names (the MSI
 * components of the ServiceLoader table, each a React view of the same name), the MSI API behind a
 * view name, the properties a component takes besides React's own, and the page a React context's
 * views belong to (its React instance).
 */
public class MRNMSIAdapter {

    private MRNMSIAdapter() {
    }

    /** The names of the MSI components the app registers in its ServiceLoader table. */
    public static Set<String> getMsiViewNames() {
        Map<String, String> components = ServiceLoader.getServiceMap().get(IMsiComponent.class.getName());
        return components != null ? new HashSet<>(components.keySet()) : Collections.<String>emptySet();
    }

    /** The MSI component behind a React view name: the view bears the component's own name. */
    public static String getApiName(String viewName) {
        return viewName;
    }

    /**
     * The properties, with their React types, that a component takes besides React's own; the
     * app's components declare none, so their properties reach them as the view is created.
     */
    public static Map<String, String> getCustomProps(String viewName) {
        return Collections.emptyMap();
    }

    /** The page the context's views belong to: its React instance, -1 without one. */
    public static int getPageId(ReactContext reactContext) {
        CatalystInstance instance = reactContext != null ? reactContext.getCatalystInstance() : null;
        return instance != null ? System.identityHashCode(instance) : -1;
    }
}
