/*
 * Holds one device's diagnosis details in plain fields with getters and setters. The setters do no
 * checks, so a null id or a null diagnosisInfo list is stored as given.
 */
package com.sankuai.diagnosis.support;

import java.util.List;

/**
 * VO对象，诊断设备信息
 */
public class DeviceItemVO {
    private String deviceId;
    private String configId;
    /**
     * connect is a yes/no flag and connectStatus an int; ConnectStatus codes connected as 1 and
     * not connected as 0, but nothing here keeps the two fields in step.
     */
    private boolean connect;
    private int connectStatus;
    private List<String> diagnosisInfo;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this object.
     */
    public List<String> getDiagnosisInfo() {
        return diagnosisInfo;
    }

    public void setDiagnosisInfo(List<String> diagnosisInfo) {
        this.diagnosisInfo = diagnosisInfo;
    }
}
