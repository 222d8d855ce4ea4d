/*
 * Shows or hides an FpsView that fills the current activity's content view. The overlay is stored
 * as a tag under R.id.fps_view on that content view. The tag both marks the overlay as present and
 * lets the hide path find it. The activity and the tag are checked once on the calling thread and
 * again inside each UI-thread task, because either may change before the task runs.
 */
package com.facebook.react.devsupport;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.meituan.android.mrn.R;

/**
 * 重写FPSView展示
 */
public class MRNDebugOverlayController extends DebugOverlayController {
    private final ReactContext mReactContext;

    public MRNDebugOverlayController(ReactContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
    }

    /**
     * Returns null when there is no current activity.
     */
    private ViewGroup getContentView() {
        // Returns null when there is no activity; every caller treats that as nothing to do.
        Activity activity = mReactContext.getCurrentActivity();
        if (activity == null) {
            return null;
        }
        return (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Whether frame rate info is showing on screen.
     */
    @Override
    public void a(boolean fpsVisible) {
        if (mReactContext.getCurrentActivity() == null) {
            return;
        }

        final ViewGroup parent = getContentView();

        if (parent == null) {
            return;
        }

        // A non-null tag means an overlay is attached, so repeated calls with the same flag do
        // nothing.
        Object tag = parent.getTag(R.id.fps_view);

        if (fpsVisible && tag == null) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ViewGroup parent = getContentView();

                    // Rechecked on the UI thread, so two queued show calls cannot add two
                    // overlays.
                    if (parent != null && parent.getTag(R.id.fps_view) == null) {
                        FpsView fpsView = new FpsView(mReactContext);
                        parent.setTag(R.id.fps_view, fpsView);

                        parent.addView(fpsView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            });
        } else if (!fpsVisible && tag != null) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ViewGroup parent = getContentView();

                    if (parent == null)
                        return;
                    FrameLayout fpsView = (FrameLayout) parent.getTag(R.id.fps_view);
                    if (fpsView != null) {
                        // The tag is cleared before the view is removed, so a later show call sees
                        // no overlay and can add a fresh one.
                        parent.setTag(R.id.fps_view, null);
                        fpsView.removeAllViews();
                        parent.removeView(fpsView);
                    }
                }
            });
        }
    }
}
