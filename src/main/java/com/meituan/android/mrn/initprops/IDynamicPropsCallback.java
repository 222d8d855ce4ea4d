package com.meituan.android.mrn.initprops;

import com.meituan.android.mrn.msi.MRNMsiApiStepInfo;

import java.util.List;
import java.util.Map;

/**
 * Result contract: status is STATUS_SUCCESS or STATUS_FAILED, and errorCode is one of the ERROR_
 * values below.
 */
public interface IDynamicPropsCallback {

    int STATUS_SUCCESS = 0;
    int STATUS_FAILED = 1;

    /**
     * ERROR_NONE goes with STATUS_SUCCESS. The resolver reports errorCode as the failType tag.
     */
    int ERROR_NONE = 0;
    int ERROR_TIMEOUT = 1;
    int ERROR_PARSE = 2;
    int ERROR_CONTAINER = 3;

    /**
     *
     * @param status 成功/失败
     * @param errorCode  解析异常code
     * @param props 解析成功
     * @param stepInfoList 各个阶段耗时记录
     */
    void onResult(int status, int errorCode, Map<String, Object> props, List<MRNMsiApiStepInfo> stepInfoList);
}
