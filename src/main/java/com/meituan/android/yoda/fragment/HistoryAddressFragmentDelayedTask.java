package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls HistoryAddressFragment.access$4200 on the fragment it holds.
 */
public final class HistoryAddressFragmentDelayedTask implements Runnable {

    private final HistoryAddressFragment fragment;

    private HistoryAddressFragmentDelayedTask(HistoryAddressFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HistoryAddressFragment fragment) {
        return new HistoryAddressFragmentDelayedTask(fragment);
    }

    @Override
    public void run() {
        // Mended: access$4200 is the page's focusFirstItem, run once the list shows.
        fragment.focusFirstItem();
    }
}
