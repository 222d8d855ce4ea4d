/*
 * Constants only, running from the initial state through a running state to cancel, stop or
 * finish.
 */
package com.sankuai.diagnosis.support;

/**
 * 诊断过程的状态
 */
public enum DiagnosisStatus {
    DIAGNOSIS_INIT,
    DIAGNOSIS_START,
    DIAGNOSIS_ING,
    DIAGNOSIS_CANCEL,
    DIAGNOSIS_STOP,
    DIAGNOSIS_FINISH
}
