package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that passes the clicked view to HistoryAddressFragment.submit along with its
 * fragment.
 */
public final class HistoryAddressFragmentFirstClickListener implements View.OnClickListener {

    private final HistoryAddressFragment fragment;

    private HistoryAddressFragmentFirstClickListener(HistoryAddressFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(HistoryAddressFragment fragment) {
        return new HistoryAddressFragmentFirstClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // The confirm button sends the ticked items.
        fragment.submit(v);
    }
}
