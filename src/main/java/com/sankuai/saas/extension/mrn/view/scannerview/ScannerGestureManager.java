/*
 * Turns touches on a scanner view into focus requests. handleTouch feeds a GestureDetector only
 * while focus is enabled. Single taps and long presses report the touch point to the FocusCallback
 * and show a focus marker through FocusViewManager. Every finger lift then triggers the full-focus
 * display.
 */
package com.sankuai.saas.extension.mrn.view.scannerview;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ScannerGestureManager {
    private boolean focusEnabled = false;
    private GestureDetector gestureDetector;
    private FocusViewManager focusViewManager;
    private View view;
    private FocusCallback focusCallback;
    private MyOnGestureListener gestureListener;

    public interface FocusCallback {
        void setFocusArea(Point point, boolean triggerFocus);
    }

    /**
     * Only single tap and long press act; the other callbacks do nothing.
     */
    private class MyOnGestureListener implements GestureDetector.OnGestureListener {
        private void notifyFocusArea(MotionEvent e) {
            try {
                // Exceptions from the callback are caught and printed, so a focus failure does not
                // break touch handling.
                if (ScannerGestureManager.this.focusCallback != null) {
                    // Coordinates are truncated to whole pixels within the touched view, and
                    // triggerFocus is always true.
                    ScannerGestureManager.this.focusCallback.setFocusArea(new Point((int) e.getX(), (int) e.getY()), true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void onShowPress(MotionEvent e) {
        }

        public void onLongPress(MotionEvent e) {
            notifyFocusArea(e);
            ScannerGestureManager.this.focusViewManager.showFocusAtTouch((int) e.getX(), (int) e.getY());
        }

        public boolean onSingleTapUp(MotionEvent e) {
            notifyFocusArea(e);
            ScannerGestureManager.this.focusViewManager.showFocusAt((int) e.getX(), (int) e.getY());
            return false;
        }

        public boolean onDown(MotionEvent e) {
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    }

    public ScannerGestureManager(ViewGroup view, FocusCallback focusCallback) {
        this.view = view;
        this.focusCallback = focusCallback;
        this.gestureListener = new MyOnGestureListener();
        this.gestureDetector = new GestureDetector(view.getContext(), this.gestureListener);
        this.focusViewManager = new FocusViewManager(view);
    }

    public boolean handleTouch(View v, MotionEvent event) {
        // While disabled nothing is shown and false is returned; while enabled every event is
        // consumed.
        if (!this.focusEnabled) {
            return false;
        }
        this.gestureDetector.onTouchEvent(event);
        // The detector runs first, so a tap's showFocusAt comes before showFullFocus.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.focusViewManager.showFullFocus();
        }
        return true;
    }

    /**
     * Starts false, so a new manager ignores touches until enabled.
     */
    public void setFocusEnabled(boolean enable) {
        this.focusEnabled = enable;
    }
}
