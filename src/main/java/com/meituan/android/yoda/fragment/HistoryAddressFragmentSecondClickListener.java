package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that passes the clicked view to HistoryAddressFragment.reload along with its
 * fragment.
 */
public final class HistoryAddressFragmentSecondClickListener implements View.OnClickListener {

    private final HistoryAddressFragment fragment;

    private HistoryAddressFragmentSecondClickListener(HistoryAddressFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(HistoryAddressFragment fragment) {
        return new HistoryAddressFragmentSecondClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // The retry text loads the list again.
        fragment.reload(v);
    }
}
