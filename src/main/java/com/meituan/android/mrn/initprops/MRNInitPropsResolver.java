/*
 * Turns the asynchronous prop load into a blocking wait for the caller. The resolver is passed in
 * as the callback, startLatch arms a one-shot latch, and waitForProps blocks for up to the
 * timeout, then reports wait time and success rate and returns the props. startLatch must run
 * before the result can arrive, because a result delivered with no latch is stored but not
 * signalled, and a latch created afterwards waits out the full timeout.
 */
package com.meituan.android.mrn.initprops;

import com.facebook.react.bridge.ReactContext;
import com.meituan.android.mrn.config.horn.MRNInitPropsHornConfig;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.exception.NativeModuleException;
import com.meituan.android.mrn.msi.MRNMsiApiStepInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MRNInitPropsResolver implements IDynamicPropsCallback {

    private CountDownLatch latch;
    private Map<String, Object> props = null;
    private List<MRNMsiApiStepInfo> stepInfos = null;
    private int errorCode = IDynamicPropsCallback.ERROR_NONE;
    private int timeoutMs = MRNInitPropsHornConfig.INSTANCE.getTimeout();

    @Override
    public void onResult(int status, int error, Map<String, Object> data, List<MRNMsiApiStepInfo> stepInfoList) {
        // Only a success stores props, so a failure leaves props null for waitForProps to return;
        // step info is kept in either case.
        if (status == IDynamicPropsCallback.STATUS_SUCCESS) {
            props = data;
        } else {
            errorCode = error;
        }
        stepInfos = stepInfoList;
        if (latch != null) {
            latch.countDown();
        }
    }

    public Map<String, Object> waitForProps(ReactContext reactContext, String bundleName, String bundleVersion, String component) {
        long startTime = System.currentTimeMillis();
        try {
            // Without startLatch there is no wait, and whatever result has already arrived is
            // returned.
            if (latch != null) {
                if (latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                    //未超时，直接返回成功或失败
                } else {
                    //超时视为失败
                    errorCode = IDynamicPropsCallback.ERROR_TIMEOUT;
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the error becomes a timeout only if no result had
            // arrived before the interrupt.
            Thread.currentThread().interrupt();
            //未收到结果即被中断，视为超时失败
            if (latch.getCount() > 0) {
                errorCode = IDynamicPropsCallback.ERROR_TIMEOUT;
            }
        } catch (Exception e) {
        }

        MRNInitPropsManager.reportWaitTime(bundleName, bundleVersion, component, System.currentTimeMillis() - startTime);

        MRNInitPropsManager.reportSuccessRate(bundleName, bundleVersion, component, errorCode);


        // In debug builds, any failure is raised on the React context as a NativeModuleException,
        // with the message chosen by error code and a container message for any other code.
        if (Environments.isDebug() && reactContext != null && errorCode != ERROR_NONE) {
            String message = "容器环境问题，未能获取正确bundle信息";
            if (errorCode == ERROR_TIMEOUT) {
                message = "获取配置参数超时";
            } else if (errorCode == ERROR_PARSE) {
                message = "配置文件解析异常，可能是数据类型错误";
            }
            Exception oe = new Exception(message);
            reactContext.handleException(new NativeModuleException("初始化参数预取失败，可能导致页面参数缺失，无法正常运行", oe));
        }
        return props;
    }

    public List<MRNMsiApiStepInfo> getStepInfos() {
        return stepInfos;
    }

    public void startLatch() {
        latch = new CountDownLatch(1);
    }

    public void setTimeout(int timeout) {
        // Non-positive values are ignored, which keeps the configured timeout.
        timeoutMs = timeout > 0 ? timeout : timeoutMs;
    }

}
