package com.sankuai.meituan.mtliveqos;

import com.sankuai.meituan.mtliveqos.common.LiveConstant;
import com.sankuai.meituan.mtliveqos.statistic.LiveCommonStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonReportUtilsTest {

    @Test
    public void metricIsReportedWithTheStatisticsTags() {
        LiveCommonStatistics stats = new LiveCommonStatistics();
        stats.liveType = LiveConstant.MTLiveType.VOD;
        stats.metricSource = LiveConstant.MetricSource.KS_VOD_PLAYER;
        stats.url = "http://video.test/a.mp4";
        Map<String, Float> metrics = Collections.singletonMap("MTVOD_PLAY_ERROR", 1f);

        CommonReportUtils.reportMetrics(RuntimeEnvironment.getApplication(), stats, metrics, null);

        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Babel")) {
            found |= item.msg.contains("MTVOD_PLAY_ERROR") && item.msg.contains("MTLIVE_LIVE_TYPE=VOD")
                    && item.msg.contains("MTLIVE_METRIC_SOURCE=KS_VOD_PLAYER") && item.msg.contains("a.mp4");
        }
        assertTrue(found);
    }
}
