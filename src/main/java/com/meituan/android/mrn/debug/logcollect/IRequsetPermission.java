/*
 * Lets a component declare the Android permission strings it needs, as DeviceInfoCollector does.
 */
package com.meituan.android.mrn.debug.logcollect;

/**
 * 指定组件请求的权限
 */
public interface IRequsetPermission {
    String[] getRequiredPermissions();
}
