/*
 * Hosts one MSI view inside a React view container and keeps its size and lifecycle in step with
 * the container. attachMsiView adds the view, signals onViewAttached and lays it out to the
 * container's bounds on each layout change; onMeasure and requestLayout re-measure it to the
 * container's size. A host destroy from the React context unregisters the container and calls
 * onViewDestroy, while React dropping the container goes through releaseMsiView instead. onMeasure
 * refuses an MSI view that holds React-managed children.
 */
package com.meituan.android.mrn.module.msi.msiviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.msi.view.IMsiViewLifecycle;

/**
 * MSI 组件对应的容器
 */
public class MRNMSIViewGroup extends ReactViewGroup implements IMRNComponentReLayoutUpdater, LifecycleEventListener {

    /**
     * The single MSI view added by attachMsiView; it is null until then, and stays null when the
     * manager could not create one.
     */
    private View msiView;

    public MRNMSIViewGroup(Context context) {
        super(context);
        if (context instanceof ReactContext) {
            ReactContext reactContext = (ReactContext) context;
            reactContext.addLifecycleEventListener(this);
        }
    }

    /**
     * Checks only the direct children of the given view and returns true once any child's id
     * resolves to a view known to the UIManagerModule. Without a themed React context or a
     * UIManager it cannot check and answers false.
     */
    private boolean containsMrnView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getChildCount() > 0) {
                if (!(getContext() instanceof ThemedReactContext)) {
                    return false;
                }
                ThemedReactContext reactContext = (ThemedReactContext) getContext();
                UIManagerModule uiManager = reactContext.getNativeModule(UIManagerModule.class);
                if (uiManager == null) {
                    return false;
                }
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    View resolveView = uiManager.resolveView(child.getId());
                    if (resolveView != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        Context context = getContext();
        if (context instanceof ReactContext) {
            ReactContext reactContext = (ReactContext) context;
            reactContext.removeLifecycleEventListener(this);
        }
        if (msiView instanceof IMsiViewLifecycle) {
            ((IMsiViewLifecycle) msiView).onViewDestroy();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The MSI view is measured at exactly the sizes in the container's specs, whatever their
        // modes; for example, a width spec of AT_MOST 300 still gives the MSI view EXACTLY 300.
        if (msiView != null) {
            if (containsMrnView(msiView)) {
                throw new RuntimeException("MSI视图不能包含MRN子视图!");
            }

            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            msiView.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    public void attachMsiView(final View msiView) {
        this.msiView = msiView;

        addView(msiView);
        if (msiView instanceof IMsiViewLifecycle) {
            ((IMsiViewLifecycle) msiView).onViewAttached();
        }
        // Each time the container's bounds change, the MSI view is set to fill it from its
        // top-left corner using the container's new width and height.
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                msiView.layout(0, 0, v.getWidth(), v.getHeight());
            }
        });
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // 通知child重新测量布局
        if (msiView != null) {
            relayoutMsiView(msiView, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Called when React drops the container. It tells the MSI view and stops listening to host
     * lifecycle events; the view is not removed.
     */
    public void releaseMsiView() {
        // Because the listener is removed here, a later host destroy no longer reaches this
        // container, so a dropped MSI view gets onViewDropped but not onViewDestroy from it.
        Context context = getContext();
        if (context instanceof ReactContext) {
            ((ReactContext) context).removeLifecycleEventListener(this);
        }
        if (msiView instanceof IMsiViewLifecycle) {
            ((IMsiViewLifecycle) msiView).onViewDropped();
        }
    }

    public View getMsiView() {
        return this.msiView;
    }

    @Override
    public void relayoutMsiView(final View msiView, int width, int height) {
        // The width and height arguments are not used: the posted task reads the container's size
        // when it runs, measures the MSI view to exactly that size, then lays it out again at its
        // current bounds. Posting moves this work out of requestLayout to a later turn of the
        // view's message queue.
        msiView.post(new Runnable() {
            @Override
            public void run() {
                int w = MRNMSIViewGroup.this.getWidth();
                int h = MRNMSIViewGroup.this.getHeight();
                msiView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                msiView.layout(msiView.getLeft(), msiView.getTop(), msiView.getRight(), msiView.getBottom());
            }
        });
    }
}
