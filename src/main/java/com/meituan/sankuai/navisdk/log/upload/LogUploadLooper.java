/*
 * Drives periodic log upload: a CountDownTimer with an effectively unbounded duration ticks once a
 * minute, and each tick asks the context to upload with a null config. isTicking keeps
 * startLooping from restarting a running timer, and stopLooping leaves the timer running while the
 * location controller still has listeners.
 */
package com.meituan.sankuai.navisdk.log.upload;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import com.meituan.android.common.pos.LocateController;
import com.meituan.sankuai.navisdk.log.ILogManagerContext;

/**
 * 循环上传日志
 */
public class LogUploadLooper {

    private boolean isTicking = false;
    public static final int UPLOAD_INTERVAL_MS = 60 * 1000;
    /**
     * Integer.MAX_VALUE ms is about 24.8 days, so onFinish only runs after that long; isTicking
     * turns true when the first tick runs, not when start is called.
     */
    private CountDownTimer uploadTimer = new CountDownTimer(Integer.MAX_VALUE, UPLOAD_INTERVAL_MS) {
        @Override
        public void onTick(long millisUntilFinished) {
            isTicking = true;
            logManagerContext.uploadLog(null);
        }

        @Override
        public void onFinish() {
            isTicking = false;
        }
    };
    @NonNull
    private ILogManagerContext logManagerContext;

    public LogUploadLooper(@NonNull ILogManagerContext logManagerContext) {
        this.logManagerContext = logManagerContext;
    }

    /**
     * 开始定期上传任务
     */
    public void startLooping() {
        if (!isTicking) {
            uploadTimer.start();
        }
    }

    /**
     * 停止定期上传任务，若定位控制器中仍有监听则不停止
     */
    public void stopLooping() {
        // One or more registered location listeners keep uploads going, so stopping has no effect
        // until they are gone.
        if (LocateController.getInstance().listenerParams.size() >= 1) {
            return;
        }
        if (isTicking) {
            uploadTimer.cancel();
            isTicking = false;
        }
    }
}
