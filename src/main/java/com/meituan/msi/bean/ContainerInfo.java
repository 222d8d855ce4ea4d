/*
 * Describes the container an API call comes from: a type limited at compile time to the listed
 * names, an id, a version, and a map of extra values. Extras are written through putExtra and read
 * back as a copy.
 */
package com.meituan.msi.bean;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class ContainerInfo {
    //MSI目前内置可直接调用的容器
    @StringDef({MSC, MRN, MACH, GROWTH_WEB, MMP, TITANS, PICASSO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContainerName {
    }

    public static final String MRN = "mrn";
    public static final String MMP = "mmp";
    public static final String MSC = "msc";
    public static final String TITANS = "titans";
    public static final String MACH = "Mach";
    public static final String PICASSO = "Picasso";
    public static final String GROWTH_WEB = "GrowthWeb";

    public ContainerInfo(@ContainerName String containerType, String containerId, String containerVersion) {
        this.containerId = containerId;
        this.containerType = containerType;
        this.containerVersion = containerVersion;
    }

    /**
     * 容器类型
     */
    @ContainerName
    public final String containerType;

    /**
     * 容器id
     */
    public final String containerId;

    /**
     * 容器版本
     */
    public String containerVersion;

    protected Map<String, Object> extras = new HashMap<>();

    /**
     * Writing a key that is already present replaces its earlier value.
     */
    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    /**
     * Each call builds a new HashMap from extras, so adding or removing entries on the result
     * leaves this object's map unchanged.
     */
    public Map<String, Object> getExtras() {
        return new HashMap<>(extras);
    }
}
