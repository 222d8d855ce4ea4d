/*
 * Lets a device start, cancel and reset a diagnosis, report its diagnosis version and details, and
 * take a callback.
 */
package com.sankuai.diagnosis.support;

/**
 * 可诊断的设备
 */
public interface Diagnosticable {
    void startDiagnosis();

    void cancelDiagnosis();

    void reset();

    String getDiagnosisVersion();

    DeviceItemVO getDeviceInfo();

    void registerDiagnosisCallback(DiagnosisCallback callback);
}
