/*
 * Plain record describing a component: name, type, description, request and response classes, sync
 * flag and typed parameters.
 */
package com.meituan.msi.bean;

import java.util.List;

public class MsiComponentInfo {
    public String name;
    public ComponentType componentType;
    public String description;
    public Class<?> requestType;
    public Class<?> responseType;
    public boolean sync;
    public List<Param> params;

    public static class Param {
        public String name;
        public Class<?> type;
    }
}
