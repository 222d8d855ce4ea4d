/*
 * Shows the focus marker inside a container and fades it out through Handler messages. A show call
 * removes any old marker and places the reused FocusView at the given point. It then adds the
 * marker to the container and starts a ScaleAnimator, which it stores as the view's tag.
 * applyStatus runs a three-step cycle: FULL sets alpha 1 and schedules SEMI_TRANSPARENT after 2400
 * ms. SEMI_TRANSPARENT sets alpha 0.5 and schedules NONE after 1500 ms, and NONE removes the
 * marker. Each step first cancels pending focus messages, so only the newest schedule runs.
 */
package com.sankuai.saas.extension.mrn.view.scannerview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

class FocusViewManager {

    private final ViewGroup container;
    private FocusView focusView;

    /**
     * Marks this manager's fade messages, so removeMessages with this id cancels every pending
     * step at once.
     */
    private static final int FOCUS_MESSAGE_WHAT = 20240905;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the manager, and every fade step runs on that thread.
     */
    private final CameraViewHandler handler = new CameraViewHandler(this);

    FocusViewManager(ViewGroup container) {
        this.container = container;
    }

    enum FocusViewStatus {
        NONE(0), FULL(1), SEMI_TRANSPARENT(2);

        final int code;

        FocusViewStatus(int code) {
            this.code = code;
        }

        /**
         * Unknown codes fall back to NONE, so a malformed message removes the marker rather than
         * leaving it on screen.
         */
        static FocusViewStatus fromCode(int code) {
            for (FocusViewStatus type : FocusViewStatus.values()) {
                if (code == type.code) {
                    return type;
                }
            }
            return FocusViewStatus.NONE;
        }
    }

    private Message createStatusMessage(FocusViewStatus status) {
        Message message = new Message();
        message.what = FOCUS_MESSAGE_WHAT;

        Bundle bundle = new Bundle();
        bundle.putInt("status", status.code);

        message.setData(bundle);

        return message;
    }

    private static class CameraViewHandler extends Handler {
        /**
         * Held weakly so delayed messages do not keep the manager alive; once the manager is
         * collected, handleMessage drops the message.
         */
        private final WeakReference<FocusViewManager> managerRef;

        public CameraViewHandler(FocusViewManager manager) {
            this.managerRef = new WeakReference<>(manager);
        }

        private FocusViewStatus parseStatus(Message msg) {
            if (msg == null || msg.getData() == null) {
                return FocusViewStatus.NONE;
            }

            // A missing status key reads as 0, which maps to NONE.
            return FocusViewStatus.fromCode(msg.getData().getInt("status", 0));
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what != FOCUS_MESSAGE_WHAT) {
                return;
            }

            FocusViewManager manager = managerRef.get();
            if (manager != null) {
                FocusViewStatus status = parseStatus(msg);
                manager.applyStatus(status);
            }
        }
    }

    private void applyStatus(FocusViewStatus status) {
        switch (status) {
            case FULL:
                handler.removeMessages(FOCUS_MESSAGE_WHAT);
                if (focusView != null) {
                    focusView.setAlpha(1f);
                }

                // With the 1500 ms step that follows, the marker disappears 3900 ms after the last
                // FULL.
                handler.sendMessageDelayed(createStatusMessage(FocusViewStatus.SEMI_TRANSPARENT), 2400);
                break;

            case SEMI_TRANSPARENT:
                handler.removeMessages(FOCUS_MESSAGE_WHAT);
                if (focusView != null) {
                    focusView.setAlpha(0.5f);
                }

                handler.sendMessageDelayed(createStatusMessage(FocusViewStatus.NONE), 1500);
                break;

            case NONE:
                handler.removeMessages(FOCUS_MESSAGE_WHAT);

                if (focusView != null) {
                    focusView.clearAnimation();
                    int index = container.indexOfChild(focusView);
                    if (index >= 0) {
                        container.removeView(focusView);
                    }
                }
                break;
        }
    }

    private FocusView positionFocusView(float x, float y) {
        // Detaches the reused view from the container before updateFocusView and the later addView
        // attach it again.
        hideFocus();

        if (focusView == null) {
            focusView = new FocusView(container.getContext());
        }

        focusView.updateFocusView();

        int width = container.getWidth();
        int height = container.getHeight();
        int rectSize = focusView.getRectSize();
        x = ScannerViewTools.clampFocusOffset(x, width, rectSize);
        y = ScannerViewTools.clampFocusCoordinate(y, height, rectSize);

        focusView.setX(x);
        focusView.setY(y);
        focusView.setAlpha(1.0f);

        return focusView;
    }

    public void showFocusAt(int x, int y) {
        hideFocus();

        // This FULL call already schedules a fade, but the later FULL call cancels it and
        // schedules a new one.
        applyStatus(FocusViewStatus.FULL);

        focusView = positionFocusView(x, y);

        container.addView(focusView);

        ScaleAnimator scaleAnimator = new ScaleAnimator(focusView);
        // The tag keeps a reference to the animator on the view.
        focusView.setTag(scaleAnimator);
        scaleAnimator.startAnimation();

        // Runs FULL again after the marker is added, so the 2400 ms dimming timer counts from this
        // point.
        applyStatus(FocusViewStatus.FULL);
    }

    /**
     * Runs the same steps as showFocusAt, for coordinates that come from a touch.
     */
    public void showFocusAtTouch(int x, int y) {
        hideFocus();

        applyStatus(FocusViewStatus.FULL);

        focusView = positionFocusView(x, y);

        container.addView(focusView);

        ScaleAnimator scaleAnimator = new ScaleAnimator(focusView);
        focusView.setTag(scaleAnimator);
        scaleAnimator.startAnimation();

        applyStatus(FocusViewStatus.FULL);
    }

    public void hideFocus() {
        applyStatus(FocusViewStatus.NONE);
    }

    /**
     * Restarts the full-opacity cycle without moving the marker; if no marker exists, it only
     * schedules the fade messages.
     */
    public void showFullFocus() {
        applyStatus(FocusViewStatus.FULL);
    }
}
