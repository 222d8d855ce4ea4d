package com.meituan.android.yoda.fragment;

import android.view.View;

import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.util.Consts;

import java.util.ArrayList;

/**
 * The history-address page: the bought-deals page over addresses. The page data's prompt lists
 * addresses ("items", each an "id" and a "name"), the user ticks the ones he used and sends their
 * ids; a wrong answer shows the server's message and the list is refreshed. Its listeners and
 * tasks are its own classes (HistoryAddressFragmentAddressCallback and the others).
 */
public class HistoryAddressFragment extends HistoryBoughtFragment {

    @Override
    String answerKey() {
        return Consts.GEOLOCATION;
    }

    /** The list is loaded again. */
    void refresh() {
        loadData();
    }

    @Override
    View.OnClickListener confirmListener() {
        return HistoryAddressFragmentFirstClickListener.create(this);
    }

    @Override
    View.OnClickListener retryListener() {
        return HistoryAddressFragmentSecondClickListener.create(this);
    }

    @Override
    IEventParamCallback<ArrayList> chosenCallback() {
        return HistoryAddressFragmentAddressCallback.create(this);
    }

    @Override
    Runnable focusTask() {
        return HistoryAddressFragmentDelayedTask.create(this);
    }

    @Override
    Runnable reloadTask() {
        return HistoryAddressFragmentRefreshTask.create(this);
    }
}
