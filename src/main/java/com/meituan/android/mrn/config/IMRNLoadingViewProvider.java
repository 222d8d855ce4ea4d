package com.meituan.android.mrn.config;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * createView may receive a null Uri and Activity, as MRNProgressManager passes both as null.
 */
public interface IMRNLoadingViewProvider {

    /**
     * provide a View to show when loading
     * @param context context
     * @param uri uri
     * @param activity activity
     * @return view
     */
    @NonNull
    View createView(Context context, Uri uri, Activity activity);

    /**
     * Called when the view is destroyed, a good place to release resources
     */
    void destroy();
}
