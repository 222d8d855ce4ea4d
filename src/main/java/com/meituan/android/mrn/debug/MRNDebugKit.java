/*
 * Puts a draggable floating "MRN" button over a scene's container and opens the debug page when it
 * is tapped. openDebugKit chooses the container from the scene type and a stored flag, and
 * closeDebugKit removes the button from every container that choice could have used. The
 * container's view tags hold the button and its layout listener. These tags stop a second button
 * being added and let removal undo both. FloatView moves the button by the finger's raw
 * displacement and only counts a release as a click when the finger stayed within the touch slop.
 */
package com.meituan.android.mrn.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.react.uimanager.PixelUtil;
import com.meituan.android.mrn.R;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.container.IMRNNestedScene;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.container.MRNBaseFragment;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.mrn.engine.MRNInstance;

import java.lang.ref.WeakReference;

/**
 * 调试浮窗
 */
public class MRNDebugKit {
    public static final String SHOW_DEBUG_KIT_IN_FRAGMENT = "mrn_show_debug_kit_in_fragment";
    private static final int DEFAULT_PADDING = 20;

    public static synchronized void openDebugKit(final MRNSceneCompatDelegate delegate) {
        if (delegate == null) return;
        // The bundle named "rn_mrn_mrn-debug" never gets the button, so the debug page's own
        // container stays free of it.
        if ("rn_mrn_mrn-debug".equals(delegate.getBundleName())) return;
        String text = "MRN";
        MRNInstance instance = delegate.getMRNInstance();
        // A locked bundle gets a different label, so the lock state shows without opening the
        // page. A missing instance or bundle keeps plain "MRN".
        if (instance != null && instance.bundle != null && instance.bundle.isLocked()) {
            text = "\uD83D\uDD12MRN";
        }
        ViewGroup attachViewGroup = null;
        boolean isInFragment = false;
        IMRNScene scene = delegate.getScene();
        // The branch order matters. Nested scenes come first. Next comes a fragment inside an
        // MRNBaseActivity, the only case that centres the button vertically. Then other fragments,
        // then activities. When the stored flag is off, fragments skip to the last branch and the
        // button goes on the activity's decor view.
        if (scene instanceof IMRNNestedScene && isShowInFragmentEnabled()) {
            //处理fragment场景
            attachViewGroup = ((IMRNNestedScene) scene).getContainerView();
        } else if (scene instanceof MRNBaseFragment
                && ((MRNBaseFragment) scene).getActivity() instanceof MRNBaseActivity
                && isShowInFragmentEnabled()) {
            //处理不受联动场景的fragment场景
            attachViewGroup = ((MRNBaseFragment) scene).getRootView();
            isInFragment = true;
        } else if (scene instanceof MRNBaseFragment
                && isShowInFragmentEnabled()) {
            //处理fragment场景
            attachViewGroup = ((MRNBaseFragment) scene).getRootView();
        } else if (scene instanceof MRNBaseActivity) {
            //处理Activity场景
            attachViewGroup = ((MRNBaseActivity) scene).getRootView();
        } else {
            //其他场景
            attachViewGroup = (ViewGroup) delegate.getActivity().getWindow().getDecorView();
        }
        // The click looks up the activity when it happens rather than when the button is created,
        // and does nothing once the delegate has none.
        addDebugKitView(attachViewGroup, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = delegate.getActivity();
                if (activity == null) {
                    return;
                }
                MRNDebugUtils.openDebugPageWithDelegate(activity, delegate, null, activity.getClass().getCanonicalName());
            }
        }, text,isInFragment);
    }

    private static boolean isShowInFragmentEnabled() {
        // The stored switch defaults to true, so fragment placement is on unless turned off.
        return MRNCIPStorageCenter.getBoolean2(AppContextGetter.getAppContext(), SHOW_DEBUG_KIT_IN_FRAGMENT, true);
    }

    /**
     * @deprecated 已废弃
     */
    @Deprecated
    public static synchronized void openDebugKitForActivity(final Activity activity) {
    }

    /**
     * The button may sit on the decor view or on a scene container, depending on which branch
     * openDebugKit took, so both are cleaned. The decor view is skipped for a missing or finishing
     * activity.
     */
    public static synchronized void closeDebugKit(MRNSceneCompatDelegate delegate) {
        if (delegate == null) return;
        ViewGroup contentView = null;
        Activity activity = delegate.getActivity();
        if (activity != null && !activity.isFinishing()) {
            contentView = (ViewGroup) activity.getWindow().getDecorView();
            removeDebugKitView(contentView);
        }
        IMRNScene scene = delegate.getScene();
        if (scene instanceof IMRNNestedScene) {
            //处理fragment场景
            contentView = ((IMRNNestedScene) scene).getContainerView();
            removeDebugKitView(contentView);
        } else if (scene instanceof MRNBaseFragment) {
            //处理fragment场景
            contentView = ((MRNBaseFragment) scene).getRootView();
            removeDebugKitView(contentView);
        } else if (scene instanceof MRNBaseActivity) {
            //处理Activity场景
            contentView = ((MRNBaseActivity) scene).getRootView();
            removeDebugKitView(contentView);
        }

    }

    private static void removeDebugKitView(ViewGroup decorView) {
        if (decorView == null) return;
        // Both tags are cleared, so the guard in addDebugKitView lets a later open add a fresh
        // button.
        View debugKitView = (View) decorView.getTag(R.id.mrn_dev_kit_tag_id);
        if (debugKitView != null) {
            decorView.removeView(debugKitView);
            decorView.setTag(R.id.mrn_dev_kit_tag_id, null);
        }
        Object layoutChangeListener = decorView.getTag(R.id.mrn_dev_kit_tag_layout_change_listener);
        if (layoutChangeListener instanceof View.OnLayoutChangeListener) {
            decorView.removeOnLayoutChangeListener((View.OnLayoutChangeListener) layoutChangeListener);
            decorView.setTag(R.id.mrn_dev_kit_tag_layout_change_listener, null);
        }
    }

    private static void addDebugKitView(ViewGroup decorView, View.OnClickListener onClickListener, String text,boolean isInFragment) {
        if (decorView == null) return;
        if (TextUtils.isEmpty(text)) {
            text = "MRN";
        }
        // Only one button per container. A repeat open returns while the tag is still set.
        View oldButton = (View) decorView.getTag(R.id.mrn_dev_kit_tag_id);
        if (oldButton != null) {
            return;
        }
        int _90DP = 0;
        int _60DP = 0;
        // If the density conversion throws, the right-edge offset falls back to 200 pixels and the
        // top offset keeps its initial 0.
        try {
            _60DP = (int) PixelUtil.toPixelFromDIP(60);
            _90DP = (int) PixelUtil.toPixelFromDIP(90);
        } catch (Throwable e) {
            e.printStackTrace();
            _90DP = 200;
        }
        int visibleRight = 0;
        int visibleBottom = 0;
        // A width of 0 means the container has not been laid out yet, so the else branch uses the
        // window's visible frame instead.
        if (decorView.getWidth() > 0) {
            // The button sits _90DP in from the container's right edge. For example, width 1080 and
            // _90DP 270 give x = 810.
            visibleRight = decorView.getWidth() - _90DP;
            if (isInFragment){//fragment 控制按钮显示在高度的中间
                // This is half of the container's height, relative to the container. For example,
                // height 1600 gives 1600 / 2 = 800.
                visibleBottom = decorView.getHeight() / 2;
            } else {//Activity 控制按钮显示在高度的上方
                // Outside the fragment case, the button sits _60DP down from the top, whatever the
                // container height.
                visibleBottom = _60DP;
            }
        } else {
            // Here coordinates come from the window's visible frame. For example, right 1080,
            // bottom 2000 and _90DP 270 give x 810, and y 1000 in a fragment.
            Rect visibleRect = new Rect();
            decorView.getWindowVisibleDisplayFrame(visibleRect);
            visibleRight = visibleRect.right - _90DP;
            if (isInFragment){
                visibleBottom = visibleRect.bottom / 2;
            } else {
                visibleBottom = _60DP;
            }
        }
        // The system touch slop is passed as the FloatView tap tolerance.
        Button button = new FloatView(decorView.getContext(),ViewConfiguration.get(decorView.getContext()).getScaledTouchSlop());
        button.setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING);
        button.setText(text);
        button.setTextColor(Color.GREEN);
        button.setBackgroundColor(Color.GRAY);
        button.getBackground().setAlpha(200);
        button.setId(R.id.mrn_dev_kit_tag_id);

        // setX and setY place the button by these coordinates rather than by layout parameters.
        // FloatView later moves it the same way.
        button.setX(visibleRight);
        button.setY(visibleBottom);

        button.setOnClickListener(onClickListener);
        // The tag is set before addView, so the button is recorded as soon as it is attached.
        decorView.setTag(R.id.mrn_dev_kit_tag_id, button);
        decorView.addView(button, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        final WeakReference<Button> viewRef = new WeakReference<>(button);
        // Every relayout of the container brings the button to the front again, so children added
        // later do not cover it.
        View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (viewRef != null && viewRef.get() != null) {
                    button.bringToFront();
                }
            }
        };
        // The listener is kept in a tag because removeDebugKitView needs the same instance to
        // unregister it.
        decorView.setTag(R.id.mrn_dev_kit_tag_layout_change_listener, onLayoutChangeListener);
        decorView.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    /**
     * A Button that follows the finger and decides for itself what counts as a tap.
     */
    private static class FloatView extends Button {
        private float touchDownRawX;
        private float touchDownRawY;
        private float moveRawX;
        private float moveRawY;

        private float startViewX;
        private float startViewY;
        private int clickSlop;

        public FloatView(Context context, int clickSlop) {
            super(context, null, 0);
            this.clickSlop = clickSlop;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used so the button's own movement does not change
                    // the measured finger displacement.
                    touchDownRawX = event.getRawX();
                    touchDownRawY = event.getRawY();
                    startViewX = getX();
                    startViewY = getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap needs both axes within the slop. With slop 24, a move of 10 by 5
                    // clicks, but a move of 30 in x does not; the button has already been dragged.
                    if (Math.abs(event.getRawX() - touchDownRawX) <= clickSlop && Math.abs(event.getRawY() - touchDownRawY) <= clickSlop) {
                        performClick();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveRawX = event.getRawX();
                    moveRawY = event.getRawY();
                    // The new position is the start position plus the finger's displacement. For
                    // example, start x 810, down at raw 900 and now at raw 850 give x 760.
                    setX(startViewX + (moveRawX - touchDownRawX));
                    setY(startViewY + (moveRawY - touchDownRawY));
                    break;
            }
            // Every event is consumed, so Button's own click handling never runs and clicks come
            // only from performClick on release.
            return true;
        }

    }
}
