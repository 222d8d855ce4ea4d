/*
 * Sets up statistics when the task runs. It may first set a default channel name, then initialises
 * Statistics with the shared StatisticsEnvironment. Finally it hands the statistics network layer
 * the call factory obtained from NetworkService.
 */
package com.sankuai.saas.foundation.log.inittask;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.aurora.AuroraUITask;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.network.StatisticsApiRetrofit;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.Constants;
import com.sankuai.saas.foundation.log.internal.StatisticsEnvironment;
import com.sankuai.saas.foundation.network.NetworkService;
import com.sankuai.saas.framework.BundlePlatform;

public class StatisticsInitTask extends AuroraUITask {

    public StatisticsInitTask(String name) {
        super(name);
    }

    private void initStatistics() {
        final Context context = SaContext.getContext();
        // The default channel is set before initStatistics, and only when the constant is
        // non-empty; with an empty constant the call is skipped.
        if (!TextUtils.isEmpty(Constants.STATISTICS_CHANNEL_NAME)) {
            Statistics.setDefaultChannelName(Constants.STATISTICS_CHANNEL_NAME);
        }
        Statistics.initStatistics(context, StatisticsEnvironment.getInstance());

        // init statistics call factory.
        final NetworkService networkService = BundlePlatform.getService(NetworkService.class);
        final Object callFactory = networkService.getCallFactory();
        // getCallFactory is typed as a plain Object, so the factory is passed on only when it is a
        // RawCall.Factory. Any other type, or null, leaves setCallFactory uncalled.
        if (callFactory instanceof RawCall.Factory) {
            StatisticsApiRetrofit.setCallFactory((RawCall.Factory) callFactory);
        }
    }

    @Override
    public void execute(final Application app) {
        initStatistics();
    }
}
