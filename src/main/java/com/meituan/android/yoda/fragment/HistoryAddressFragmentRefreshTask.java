/*
 * Runnable that holds a HistoryAddressFragment and calls the fragment's refresh each time it runs.
 */
package com.meituan.android.yoda.fragment;

public final class HistoryAddressFragmentRefreshTask implements Runnable {

    private final HistoryAddressFragment fragment;

    private HistoryAddressFragmentRefreshTask(HistoryAddressFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HistoryAddressFragment fragment) {
        return new HistoryAddressFragmentRefreshTask(fragment);
    }

    @Override
    public void run() {
        fragment.refresh();
    }
}
