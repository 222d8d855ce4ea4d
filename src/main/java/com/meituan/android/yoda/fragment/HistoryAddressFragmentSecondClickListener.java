package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that passes the clicked view to HistoryAddressFragment.access$4100 along with its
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
        // Mended: access$4100 is the page's reload (the retry text).
        fragment.reload(v);
    }
}
