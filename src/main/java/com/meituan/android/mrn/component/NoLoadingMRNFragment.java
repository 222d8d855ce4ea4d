package com.meituan.android.mrn.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.mrn.container.MRNBaseFragment;

/**
 * An MRN page fragment that shows nothing while its page loads, for transparent pages and pages
 * that hide their loading view: what lies below stays visible until the page is mounted.
 */
public class NoLoadingMRNFragment extends MRNBaseFragment {

    @Override
    protected View createLoadingView(LayoutInflater inflater, ViewGroup parent) {
        return new View(inflater.getContext());
    }
}
