package com.meituan.android.mrn.module.msi;

import android.util.SparseArray;

import com.meituan.msi.view.ToastView;

/**
 * The toast views MRN's MSI pages hold, one per React view id.
 */
public class MSIPageToastViewManager {

    private final SparseArray<ToastView> toastViews = new SparseArray<>();

    /** Holds the toast for the view id. */
    public void a(int viewId, ToastView toastView) {
        toastViews.put(viewId, toastView);
    }

    /** The toast held for the view id, or null. */
    public ToastView b(int viewId) {
        return toastViews.get(viewId);
    }

    /** Drops the toast held for the view id. */
    public void c(int viewId) {
        toastViews.remove(viewId);
    }
}
