/*
 * Packs one session-load measurement (elapsed time, session count, channel id) into a map and
 * passes it to the sampled reporter under the name get_all_session.
 */
package com.sankuai.xm.im.session;

import com.sankuai.xm.monitor.report.sample.FirstSampleStrategy;
import com.sankuai.xm.monitor.report.sample.SampleReport;
import com.sankuai.xm.monitor.report.sample.TimeSampleStrategy;

import java.util.HashMap;

public class SessionStatisticContext {

    public static void reportSessionStats(long elapseTime, int sessionCount, short channelid) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("time", elapseTime);
        map.put("count", sessionCount);
        map.put("chid", channelid);
        // The report name fills both leading arguments, and whether this call is sent is left to
        // the two strategy objects passed after the false flag.
        SampleReport.report("get_all_session", "get_all_session", map, false,
                FirstSampleStrategy.create(),
                TimeSampleStrategy.create(60000L));
    }
}
