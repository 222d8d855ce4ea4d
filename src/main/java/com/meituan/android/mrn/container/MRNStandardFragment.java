/*
 * Fragment form of the standard container. It builds its scene delegate with the standard-fragment
 * container type and passes in the originalFragment argument when one is given. It can swap in an
 * error view from the strategy manager, and it forwards saved state, start and new intents to that
 * delegate.
 */
package com.meituan.android.mrn.container;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.meituan.android.mrn.config.MRNStrategyManager;
import com.meituan.android.mrn.config.horn.MRNStandardContainerHornConfig;

/**
 * 标准容器Fragment
 */
public class MRNStandardFragment extends MRNBaseFragment {
    private static final String tag = "MRNStandardFragment";

    @Override
    protected View createErrorView(Context context) {
        // The strategy manager's view is returned only when the custom-error-view switch is on and
        // that view is non-null.
        boolean success = MRNStandardContainerHornConfig.INSTANCE.isCustomErrorViewEnabled();
        if (success && MRNStrategyManager.getInstance().getView() != null) {
            return MRNStrategyManager.getInstance().getView();
        } else {
            return super.createErrorView(context);
        }
    }

    @Override
    protected MRNSceneCompatDelegate createReactSceneCompatDelegate() {
        MRNSceneCompatDelegate delegate = new MRNSceneCompatDelegate(getActivity(), this,
                MRNContainerType.CONTAINER_TYPE_STANDARD_FRAGMENT);
        // originalFragment is left unset when there are no arguments or the argument is empty.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString(MRNStandardContainerManager.originalFragmentKey))) {
            delegate.originalFragment = getArguments().getString(MRNStandardContainerManager.originalFragmentKey);
        }
        return delegate;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The delegate adds its state to the bundle after the base fragment has saved its own.
        mDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The delegate hears about the start only after the base fragment's onStart has run.
        mDelegate.onHostStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Lets the hosting code hand a new intent straight to the delegate's onNewIntent, since a
     * fragment does not receive intents itself.
     */
    public void forwardIntent(Intent intent) {
        mDelegate.onNewIntent(intent);
    }
}
