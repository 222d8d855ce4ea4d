/*
 * Pairs a device type with its filter and a priority. The manager sorts these beans by priority
 * before running the filters.
 */
package com.sankuai.erp.device;

public class FilterBean implements Comparable<FilterBean> {
    private DeviceType deviceType;
    private int priority;
    private DeviceFilter filter;


    /**
     * Leaves the type null, and registerFilterBean ignores a bean without a type.
     */
    public FilterBean() {

    }


    public FilterBean(DeviceType deviceType, int priority, DeviceFilter filter) {
        this.deviceType = deviceType;
        this.priority = priority;
        this.filter = filter;
    }

    /**
     * Orders beans by ascending priority. For example, DCB at 0 compared with KeXian at 10 gives
     * -10, so DCB sorts first.
     */
    @Override
    public int compareTo(FilterBean o) {
        return this.priority - o.priority;
    }

    public DeviceFilter getFilter() {
        return filter;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public int getPriority() {
        return priority;
    }

    public void setFilter(DeviceFilter filter) {
        this.filter = filter;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "FilterBean{" +
                "priority=" + priority +
                ", mDeviceType=" + deviceType +
                ", mDeviceFilter=" + filter +
                '}';
    }
}
