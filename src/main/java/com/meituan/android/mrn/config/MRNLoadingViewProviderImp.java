/*
 * Supplies a loading view by inflating the layout resource given at construction. The uri and
 * activity are not used, and destroy has nothing to release.
 */
package com.meituan.android.mrn.config;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import org.jetbrains.annotations.NotNull;

public final class MRNLoadingViewProviderImp implements IMRNLoadingViewProvider {
    private final int layoutId;

    public MRNLoadingViewProviderImp(int layoutId) {
        this.layoutId = layoutId;
    }

    @NotNull
    @Override
    public View createView(Context context, Uri uri, Activity activity) {
        // With a null parent the view is not attached, and the root layout params from the XML are
        // not applied until the view is added somewhere.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    @Override
    public void destroy() {

    }
}
