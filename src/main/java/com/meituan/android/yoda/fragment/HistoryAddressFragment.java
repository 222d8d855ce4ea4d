package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.util.Consts;

/**
 * The history-address page: the bought-deals page over addresses. The page data's prompt lists
 * addresses ("items", each an "id" and a "name"), the user ticks the ones he used and sends their
 * ids; a wrong answer shows the server's message and the list is refreshed.
 */
public class HistoryAddressFragment extends HistoryBoughtFragment {

    @Override
    String answerKey() {
        return Consts.GEOLOCATION;
    }
}
