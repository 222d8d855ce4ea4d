/*
 * Adapts an MRN React context to MSI's page interface, mainly to show toast views. A page built
 * with a viewId anchors its toast to the React view with that id: the toast is stored in
 * toastViewManager under the viewId and added to the parent of that view when the view is an
 * MRNRootView. Without a viewId, or when that view cannot be resolved, the toast sits on the root
 * view of the current MRNBaseActivity. insertView and updateView both post addToastView to the UI
 * thread, createView returns whichever toast is already held, and removeToastView undoes the
 * attachment. Page name, view loading and keyboard all return null.
 */
package com.meituan.android.mrn.module.msi;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import com.facebook.react.MRNRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.google.gson.JsonObject;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.module.msi.msiviews.MRNMSIViewGroup;
import com.meituan.android.mrn.utils.UIThreadUtil;
import com.meituan.msi.page.IKeyBoard;
import com.meituan.msi.page.IPage;
import com.meituan.msi.page.IViewGroup;
import com.meituan.msi.page.IViewListener;
import com.meituan.msi.view.ToastView;

public class MRNMsiPage implements IPage {
    private ReactApplicationContext reactContext;
    private MSIViewGroup msiViewGroup;
    /**
     * -1 means no view id, and it selects the activity-based toast path everywhere in this class.
     */
    private int viewId = -1;
    /**
     * Shared across pages; a, b and c are the only calls made on it, always with viewId as the
     * key.
     */
    @NonNull private MSIPageToastViewManager toastViewManager;

    public MRNMsiPage(ReactApplicationContext reactContext, @NonNull MSIPageToastViewManager toastViewManager) {
        this.reactContext = reactContext;
        this.toastViewManager = toastViewManager;
        this.msiViewGroup = new MSIViewGroup();
    }

    public MRNMsiPage(ReactApplicationContext reactContext, int viewId, @NonNull MSIPageToastViewManager toastViewManager) {
        this.reactContext = reactContext;
        this.viewId = viewId;
        this.toastViewManager = toastViewManager;
        this.msiViewGroup = new MSIViewGroup();
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * The link the page's activity was opened with (null without an activity).
     */
    @Override
    public String getUrl() {
        Activity activity = getActivity();
        return activity == null || activity.getIntent() == null ? null : activity.getIntent().getDataString();
    }

    /**
     * Read on each call, so it follows whichever activity React reports as current at that moment;
     * it is protected, so subclasses can override it.
     */
    protected Activity getActivity() {
        return reactContext.getCurrentActivity();
    }

    @Override
    public View createView(int key, ViewParam viewParam) {
        //返回toast对应的view
        ToastView ret = null;
        // With a view id, the result of b(viewId) is preferred, and the activity's toast is
        // consulted only when that result is null.
        if (viewId != -1) {
            // 查找当前组件中的 ToastView
            ret = toastViewManager.b(viewId);
        }
        if (null != ret) {
            return ret;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }

        // An activity that is not an MRNBaseActivity has no toast holder, so null is returned for
        // it.
        if (activity instanceof MRNBaseActivity) {
            ret = ((MRNBaseActivity) activity).getToastView();
        }
        return ret;
    }

    @Override
    public void insertView(int index, View view, ViewParam viewParam) {
        // Runs on the UI thread because it changes the view tree; addToastView ignores index and
        // viewParam.
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addToastView(index, view, viewParam);
            }
        });
    }


    /**
     * Hides the toast, detaches it from its parent, then clears the stored reference. It calls
     * c(viewId) when b(viewId) returns this same view, and resets the activity's toast when
     * b(viewId) returns null and the activity holds this view. If b(viewId) returns a different
     * view, nothing is cleared.
     */
    public void removeToastView(int index, View view, ViewParam viewParam) {
        if (view instanceof ToastView) {
            ToastView toastView = (ToastView) view;
            toastView.setVisibility(View.GONE);
            ViewParent parent = toastView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(toastView);
            }
            ToastView curToastView = toastViewManager.b(viewId);
            if (curToastView != null && curToastView == toastView) {
                toastViewManager.c(viewId);
            } else if (curToastView == null) {
                Activity activity = getActivity();
                if (activity instanceof MRNBaseActivity) {
                    MRNBaseActivity mrnBaseActivity = (MRNBaseActivity) activity;
                    if (mrnBaseActivity.getToastView() == toastView) {
                        mrnBaseActivity.setToastView(null);
                    }
                }
            }
        }
    }

    @Override
    public void updateView(int index, View view, ViewParam viewParam) {
        // Same as insertView, because addToastView both adds a toast the first time and shows it
        // again later.
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addToastView(index, view, viewParam);
            }
        });
    }


    /**
     * Returns null when there is no context, no view id, no UI manager, or a resolved view that is
     * not a ViewGroup; any of these sends addToastView to the activity path.
     */
    private ViewGroup getNativeViewGroup() {
        if (reactContext == null || viewId == -1) {
            return null;
        }
        UIManagerModule uiManager = reactContext.getNativeModule(UIManagerModule.class);
        if (uiManager == null) {
            return null;
        }
        View currentGroup = uiManager.resolveView(viewId);
        return (currentGroup instanceof ViewGroup) ? (ViewGroup) currentGroup : null;
    }

    public void addToastView(int index, View toastView, ViewParam viewParam) {
        ViewGroup nativeViewGroup = getNativeViewGroup();
        if (nativeViewGroup != null) {
            //有 viewId 的情况,将ToastView 放在 ViewId 对应MRNRootView的父 ViewGroup 上面
            ToastView targetToastView = toastViewManager.b(viewId);
            if (targetToastView == null) {
                targetToastView = (ToastView) toastView;
                toastViewManager.a(viewId, targetToastView);
                targetToastView.setVisibility(View.GONE);
            }
            // The toast is attached only once. If the resolved view is not an MRNRootView, or its
            // parent is not a ViewGroup, the toast is made visible without being attached.
            if (targetToastView.getParent() == null) {
                if (nativeViewGroup instanceof MRNRootView) {
                    if (nativeViewGroup.getParent() instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) nativeViewGroup.getParent();
                        parent.addView(targetToastView);
                    }
                }
            }
            targetToastView.setVisibility(View.VISIBLE);
        } else {
            //没有 ViewId 的情况,ToastView放在当前 Activity 上
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (activity instanceof MRNBaseActivity) {
                MRNBaseActivity mrnBaseActivity = (MRNBaseActivity) activity;
                ToastView targetToastView = mrnBaseActivity.getToastView();
                if (targetToastView == null) {
                    targetToastView = (ToastView) toastView;
                    mrnBaseActivity.setToastView(targetToastView);
                    targetToastView.setVisibility(View.GONE);
                }
                // The toast is re-added when detached, for example after removeToastView.
                if (targetToastView.getParent() == null) {
                    mrnBaseActivity.getRootView().addView(targetToastView);
                }
                targetToastView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View loadView(int key, String viewPath, IViewListener callback) {
        return null;
    }

    @Override
    public IViewGroup getViewGroup() {
        return msiViewGroup;
    }

    @Override
    public IKeyBoard getKeyBoard() {
        return null;
    }

    /**
     * Only getViewAt does anything; adding, restyling and removing views are no-ops here.
     */
    private class MSIViewGroup implements IViewGroup {

        @Override
        public void addViewFromJson(int key, JsonObject viewDesc) {

        }

        @Override
        public void updateViewStyle(View view, JsonObject viewStyle) {

        }

        @Override
        public void removeView(View view) {

        }

        /**
         * Resolves key as a React view tag and ignores index. For an MRNMSIViewGroup wrapper it
         * returns the inner MSI view, and it returns null when the context or UI manager is
         * missing.
         */
        @Override
        public View getViewAt(int key, int index) {
            if (reactContext == null) {
                return null;
            }
            UIManagerModule uiManager = reactContext.getNativeModule(UIManagerModule.class);
            if (uiManager == null) {
                return null;
            }
            View targetGroup = uiManager.resolveView(key);
            //MRNMSIViewGroup 返回其内部的 msi view
            if (targetGroup instanceof MRNMSIViewGroup) {
                return ((MRNMSIViewGroup) targetGroup).getMsiView();
            }
            return targetGroup;
        }
    }
}
