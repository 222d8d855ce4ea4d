/*
 * Allows only one photo capture at a time on an AbsCameraView and reports each outcome to an
 * OnTakePhotoListener. takePhoto sets a busy flag, creates a new photo path and starts the
 * capture. The capture callback then clears the flag and reports either success with the elapsed
 * time or failure. A delayed task on the given Handler also clears the flag once the timeout
 * passes, so a callback that never arrives cannot block capturing for good. The flag and the
 * pending timeout task are guarded by this object's monitor.
 */
package com.sankuai.saas.foundation.media.mrncamera;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.media.camera.AbsCameraView;
import com.sankuai.saas.foundation.media.camera.OnCapturePictureLister;

import java.io.IOException;

/**
 * 拍照保护模块，避免重复拍照
 */

public class TakePhotoGuard {
    private static final String TAG = "TakePhotoGuard";

    private final Handler mHandler;
    /**
     * Time in milliseconds after which the busy flag clears itself; a zero or negative value
     * passed in becomes 3000.
     */
    private long mTimeoutMs;
    private boolean mIsTakingPicture;
    /**
     * The currently posted timeout task, kept so it can be removed when the flag is set again or
     * cleared.
     */
    private Runnable mTimeoutTask;
    private final OnTakePhotoListener mOnTakePhotoListener;

    public TakePhotoGuard(@NonNull Handler handler, long timeoutMs,
                          @NonNull OnTakePhotoListener onTakePhotoListener) {
        mHandler = handler;
        if (timeoutMs <= 0) {
            mTimeoutMs = 3 * 1000L;
        } else {
            mTimeoutMs = timeoutMs;
        }
        mOnTakePhotoListener = onTakePhotoListener;
        mIsTakingPicture = false;
    }

    /**
     * Setting true replaces any pending timeout with a fresh one, so the window restarts from now;
     * setting false cancels it. The timeout lambda calls back into this method on the Handler's
     * thread and takes the same lock.
     */
    private synchronized void setIsTakingPicture(boolean isTaking) {
        if (isTaking) {
            mIsTakingPicture = true;
            if (mTimeoutTask != null) {
                mHandler.removeCallbacks(mTimeoutTask);
                mTimeoutTask = null;
            }
            mTimeoutTask = () -> setIsTakingPicture(false);
            mHandler.postDelayed(mTimeoutTask, mTimeoutMs);
        } else {
            if (mTimeoutTask != null) {
                mHandler.removeCallbacks(mTimeoutTask);
                mTimeoutTask = null;
            }
            mIsTakingPicture = false;
        }
    }

    public synchronized boolean takePhoto(Context context, AbsCameraView absCameraView) {
        // While a capture is still marked busy, this returns false and starts nothing, which turns
        // repeated taps into no-ops.
        if (mIsTakingPicture || mOnTakePhotoListener == null) {
            return false;
        }
        final long startTime = SystemClock.elapsedRealtime();
        setIsTakingPicture(true);
        final String tPhotoPath;
        try {
            tPhotoPath = FileUtils.createNewPhotoPath(context);
        } catch (IOException ioException) {
            // Code 2000 means the photo file could not be created; the flag is cleared so that a
            // retry is accepted.
            mOnTakePhotoListener.onTakePhotoFailed(2000,
                    "拍照异常，创建照片文件失败！");
            setIsTakingPicture(false);
            return false;
        }
        absCameraView.takePicture(tPhotoPath, new OnCapturePictureLister() {
            @Override
            public void onStart() {
                SaLogger.debug(TAG, "takePhoto.onStart path=" + tPhotoPath);
            }

            @Override
            public void onCancel() {
                SaLogger.debug(TAG, "takePhoto.onCancel path=" + tPhotoPath);
                // A cancelled capture only frees the guard; the listener is not told.
                setIsTakingPicture(false);
            }

            @Override
            public void onResult(boolean success) {
                setIsTakingPicture(false);
                if (success) {
                    // Measured with elapsedRealtime from before the path was created, so the time
                    // includes file creation and is not affected by wall-clock changes.
                    final long costTime = SystemClock.elapsedRealtime() - startTime;
                    mOnTakePhotoListener.onTakePhotoSuccess(tPhotoPath, costTime);
                } else {
                    mOnTakePhotoListener.onTakePhotoFailed(3000,
                            "拍照异常，请稍后重试");
                }
            }
        });
        return true;
    }

    public interface OnTakePhotoListener {
        void onTakePhotoSuccess(String tPhotoPath, long costTime);

        void onTakePhotoFailed(int code, String msg);
    }
}
