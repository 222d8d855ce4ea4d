/*
 * Registers a React Native view manager under the JS name MRNProgressBar; each instance is the
 * loading view from the current strategy provider's loading view provider, made visible.
 */
package com.meituan.android.mrn.components;

import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.config.MRNStrategyProvider;

@Deprecated
public class MRNProgressManager extends SimpleViewManager<View> {

    public static final String REACT_CLASS = "MRNProgressBar";

    @Override
    protected View createViewInstance(ThemedReactContext themedReactContext) {
        // No Uri or Activity is passed, so the provider must build its view from the themed
        // context alone.
        View progress = MRNStrategyProvider.getProvider().getLoadingViewProvider().createView(themedReactContext, null, null);
        // The null check stops setVisibility from failing when a provider returns no view despite
        // the @NonNull contract.
        if(progress != null)
            progress.setVisibility(View.VISIBLE);

        return progress;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
