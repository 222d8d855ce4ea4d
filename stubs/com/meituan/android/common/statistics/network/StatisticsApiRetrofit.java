// Stand-in for the analytics SDK's upload client: holds the network call factory events would be sent with.
package com.meituan.android.common.statistics.network;

import com.sankuai.meituan.retrofit2.raw.RawCall;

public final class StatisticsApiRetrofit {

    private static volatile RawCall.Factory sCallFactory;

    private StatisticsApiRetrofit() {
    }

    public static void setCallFactory(RawCall.Factory callFactory) {
        sCallFactory = callFactory;
    }

    public static RawCall.Factory getCallFactory() {
        return sCallFactory;
    }
}
