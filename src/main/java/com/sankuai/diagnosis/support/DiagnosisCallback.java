/*
 * Reports each stage of one device's diagnosis by device id, with progress as a percent and the
 * outcome as a DiagnosisResultVO.
 */
package com.sankuai.diagnosis.support;

/**
 * 诊断过程回调，按设备id通知
 */
public interface DiagnosisCallback {
    void onStart(String deviceId);

    void onDiagnosis(String deviceId, int percent);

    void onCancel(String deviceId);

    void onStop(String deviceId);

    void onFinish(String deviceId, DiagnosisResultVO result);
}
