/*
 * Shows a focus frame over the camera view and fades it out on a timer. Every state change goes
 * through gotoNextStatus, which cancels any pending transition message and, for FULL or
 * SEMI_TRANSPARENT, posts a delayed message that CameraViewHandler turns back into the next
 * gotoNextStatus call. The chain runs FULL, then SEMI_TRANSPARENT after 2400 ms, then NONE after
 * 1500 ms, and NONE detaches the view from mCameraView. The start methods clear the old frame,
 * position it with reInitFocusView, add it and run a ScaleAnimator. setEcsProgress and
 * reStartCountdown re-enter FULL, which restarts the fade.
 */
package com.sankuai.saas.foundation.media.camera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.sankuai.saas.foundation.media.camera.focus.FocusView;

import java.lang.ref.WeakReference;

public class FocusViewManager {
    /**
     * This one message code is used both to post and to cancel the timed transitions, so
     * removeMessages only works if every post uses it.
     */
    private static final int MSG_GOTO_NEXT_STATUS = 20231220;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this manager, so
     * delayed transitions run on that thread.
     */
    private final CameraViewHandler mHandler = new CameraViewHandler(this);
    AbsCameraView mCameraView;
    /**
     * This is null until the first gotoNextStatus call, so focusViewIsNone returns false before
     * then.
     */
    FocusViewStatus focusStatus;

    /**
     * This is created lazily in reInitFocusView and reused for later focus events, not rebuilt
     * each time.
     */
    FocusView focusView;

    public FocusViewManager(AbsCameraView diyCameraView) {
        mCameraView = diyCameraView;
    }

    /**
     * 构造gotoNextStatus发送的message
     */
    private Message createDoNextMessage(FocusViewStatus newStatus) {
        // The target state goes into the bundle as its int value under "status", and
        // getNewStatusFromMessage reads it back under the same key.
        Message message = new Message();
        message.what = MSG_GOTO_NEXT_STATUS;
        Bundle data = new Bundle();
        data.putInt("status", newStatus.value);
        message.setData(data);
        return message;
    }

    /**
     * 控制 focus view 状态变化
     *   NONE -> FULL -> SEMI_TRANSPARENT -> NONE
     */
    private void gotoNextStatus(FocusViewStatus newStatus) {
        switch (newStatus) {
            case FULL:
                focusStatus = FocusViewStatus.FULL;
                // Removing pending messages first leaves at most one transition queued. Repeated
                // FULL calls therefore restart the 2400 ms timer instead of stacking fades.
                mHandler.removeMessages(MSG_GOTO_NEXT_STATUS);
                if (focusView != null) {
                    focusView.setAlpha(1f);
                }
                // 发送2400ms 延迟消息
                mHandler.sendMessageDelayed(createDoNextMessage(FocusViewStatus.SEMI_TRANSPARENT), (3 * 800));
                break;
            case SEMI_TRANSPARENT:
                focusStatus = FocusViewStatus.SEMI_TRANSPARENT;
                mHandler.removeMessages(MSG_GOTO_NEXT_STATUS);
                if (focusView != null) {
                    focusView.setAlpha(0.5f);
                }
                // 发送1500ms 延迟消息
                mHandler.sendMessageDelayed(createDoNextMessage(FocusViewStatus.NONE), (int) (2.5f * 600));
                break;
            case NONE:
                // NONE posts no new message, so the timed chain stops here until something
                // re-enters FULL.
                focusStatus = FocusViewStatus.NONE;
                mHandler.removeMessages(MSG_GOTO_NEXT_STATUS);
                if (focusView != null) {
                    focusView.clearAnimation();
                    // Checking the index makes repeated clears harmless when the view is already
                    // detached.
                    if (mCameraView.indexOfChild(focusView) >= 0) {
                        mCameraView.removeView(focusView);
                    }
                }
            default:
                break;
        }
    }

    /**
     * 重置 FocusView 位置，确保其在 预览框内
     */
    private FocusView reInitFocusView(float moveX, float moveY) {
        // Clearing first detaches any frame still shown and cancels its pending fade before the
        // frame is moved.
        clearFocusView();
        if (focusView == null) {
            focusView = new FocusView(mCameraView.getContext());
        }
        focusView.reInitView();

        // 父布局宽高
        int parentWidth = mCameraView.getWidth();
        int parentHeight = mCameraView.getHeight();

        // 预览框宽高
        int previewWidth = mCameraView.getPreviewWindowWidth();
        int previewHeight = mCameraView.getPreviewWindowHeight();

        // 偏移的位置
        int w = focusView.getFocusViewWidth();
        int h = focusView.getFocusViewHeight();
        // View 尺寸偏移
        int offsetW = focusView.getRectSize();
        int offsetH = focusView.getFocusRectVerticalMargin();

        // 框偏左（上）还是偏右（下）
        if (CameraViewTools.isFocusViewRectAlignLeft(moveX, parentWidth, previewWidth, w, offsetW)) {
            // view 向右偏移，虚线框显示在左侧，金框显示在右侧
            focusView.getRectViewLayoutParams().gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            focusView.getEcsViewLayoutParams().gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        } else {
            // view 向左偏移，虚线框显示在右侧，金框显示在左侧
            focusView.getRectViewLayoutParams().gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            focusView.getEcsViewLayoutParams().gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }

        // Both coordinates come from the touch point, the parent and preview sizes, and the frame
        // size and offset read above.
        focusView.setX(CameraViewTools.calculateFocusViewX(moveX, parentWidth, previewWidth, w, offsetW));
        focusView.setY(CameraViewTools.calculateFocusViewY(moveY, parentHeight, previewHeight, h, offsetH));
        // The alpha is reset because a previous cycle may have left the reused view at 0.5.
        focusView.setAlpha(1f);
        return focusView;
    }

    /**
     * 定时器 FocusViewManager 消息处理
     */
    public class CameraViewHandler extends Handler {

        private final WeakReference<FocusViewManager> weakReference;

        public CameraViewHandler(FocusViewManager diyCameraView) {
            weakReference = new WeakReference<>(diyCameraView);
        }

        private FocusViewStatus getNewStatusFromMessage(Message msg) {
            if (msg != null && msg.getData() != null) {
                // A missing key gives 0, which maps to NONE. fromValue also maps unknown values to
                // NONE, so a bad message ends the cycle.
                return FocusViewStatus.fromValue(msg.getData().getInt("status", 0));
            }
            return FocusViewStatus.NONE;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GOTO_NEXT_STATUS:
                    FocusViewManager diyCameraView = weakReference.get();
                    if (diyCameraView != null) {
                        // If the manager has already been collected, the message is dropped.
                        diyCameraView.gotoNextStatus(getNewStatusFromMessage(msg));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置   ECS 进度
     */
    public void setEcsProgress(int progress) {
        // Each progress update enters FULL first, so it makes the frame fully opaque and restarts
        // the fade countdown.
        gotoNextStatus(FocusViewStatus.FULL);
        if (focusView != null) {
            focusView.setEcsProgress(progress);
        }
    }

    /**
     * 开始对焦view 动画
     */
    public void startCameraFocusAnimation(int halfMax2, int halfMax1) {
        // When the camera is not running, the method returns with the frame removed and the state
        // at NONE.
        clearFocusView();
        if (!mCameraView.isCameraRunning()) {
            return;
        }

        gotoNextStatus(FocusViewStatus.FULL);
        // 初始化 view 位置
        focusView = reInitFocusView(halfMax2, halfMax1);
        mCameraView.addView(focusView);
        ScaleAnimator scaleAnim = new ScaleAnimator(focusView);
        // The animator is stored as the view's tag so it stays reachable from the view after this
        // method returns.
        focusView.setTag(scaleAnim);
        scaleAnim.startAnimation();
    }

    /**
     * 开始锁定view 动画
     */
    public void startCameraLockAnimation(int halfMax2, int halfMax1) {
        // This follows the same clear, position, add and scale sequence as
        // startCameraFocusAnimation.
        clearFocusView();
        if (!mCameraView.isCameraRunning()) {
            return;
        }

        gotoNextStatus(FocusViewStatus.FULL);
        focusView = reInitFocusView(halfMax2, halfMax1);
        mCameraView.addView(focusView);
        ScaleAnimator scaleAnim = new ScaleAnimator(focusView);
        focusView.setTag(scaleAnim);
        scaleAnim.startAnimation();
    }

    /**
     * 清除 FocusView
     */
    public void clearFocusView() {
        gotoNextStatus(FocusViewStatus.NONE);
    }

    public boolean focusViewIsNone() {
        return focusStatus == FocusViewStatus.NONE;
    }

    /**
     * FocusView ECS 动画重启
     */
    public void reStartCountdown() {
        gotoNextStatus(FocusViewStatus.FULL);
    }

    /**
     * FocusView 状态定义
     */
    enum FocusViewStatus {
        /**
         * The int values carry the state inside messages. For example, fromValue(2) gives
         * SEMI_TRANSPARENT, while fromValue(5) falls back to NONE.
         */
        NONE(0),
        FULL(1),
        SEMI_TRANSPARENT(2),
        ;

        int value;

        FocusViewStatus(int v) {
            this.value = v;
        }

        static FocusViewStatus fromValue(int value) {
            for (FocusViewStatus status : FocusViewStatus.values()) {
                if (value == status.value) {
                    return status;
                }
            }
            return FocusViewStatus.NONE;
        }
    }
}
