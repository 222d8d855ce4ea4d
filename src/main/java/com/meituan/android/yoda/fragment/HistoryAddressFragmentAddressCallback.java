package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.IEventParamCallback;

import java.util.ArrayList;

/**
 * Event callback that hands its argument, cast to an ArrayList, to
 * HistoryAddressFragment.onChosen; any other argument type throws ClassCastException.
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

    @Override
    public void onEventParam(Object arg) {
        fragment.onChosen((ArrayList) arg);
    }
}
