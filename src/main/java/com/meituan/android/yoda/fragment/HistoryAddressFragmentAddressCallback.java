package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.IEventParamCallback;

import java.util.ArrayList;

/**
 * Event callback that hands its argument, cast to an ArrayList, to
 * HistoryAddressFragment.access$3900; any other argument type throws ClassCastException.
 */
public final class HistoryAddressFragmentAddressCallback implements IEventParamCallback {

    private final HistoryAddressFragment fragment;

    private HistoryAddressFragmentAddressCallback(HistoryAddressFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so create() is the only way to get an instance.
     */
    public static IEventParamCallback create(HistoryAddressFragment fragment) {
        return new HistoryAddressFragmentAddressCallback(fragment);
    }

    // Mended: the interface's method is onEventParam, and access$3900 is the page's onChosen.
    @Override
    public void onEventParam(Object arg) {
        fragment.onChosen((ArrayList) arg);
    }
}
