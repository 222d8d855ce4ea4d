package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls HistoryAddressFragment.focusFirstItem on the fragment it holds.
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
        // Posted once the list shows, so its first row takes the focus.
        fragment.focusFirstItem();
    }
}
