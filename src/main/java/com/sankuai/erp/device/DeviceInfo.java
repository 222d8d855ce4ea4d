/*
 * Mutable value kept in the manager's registry of claimed devices. Its type decides conflicts, and
 * its process name is handed to checkDeviceInUse. The process name is empty when the claim came
 * from findDevice or isCanUseWithDeviceName.
 */
package com.sankuai.erp.device;

public class DeviceInfo {
    private DeviceType type;
    private String processName;

    public DeviceInfo(DeviceType type, String processName) {
        this.type = type;
        this.processName = processName;
    }

    public DeviceType getType() {
        return type;
    }

    public String getProcessName() {
        return processName;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "deviceType=" + type +
                ", processName='" + processName + '\'' +
                '}';
    }
}
