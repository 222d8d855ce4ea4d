package com.dianping.picassocontroller.monitor;

import com.dianping.toscollection.TosCollectionReport;
import com.dianping.toscollection.TosPathOption;
import com.dianping.toscollection.TosSignalContent;
import com.dianping.toscollection.TosSignalState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reports Picasso events as Tos signals: one Picasso signal per metrics entry, in the given category.
 */
public class PicassoEventReporter {

    /** One metric of an event: its key, values and text, as a Tos signal carries them. */
    public static class PicassoMetricsInfo {
        public String key;
        public List<Float> values;
        public String text;

        public PicassoMetricsInfo(String key, List<Float> values, String text) {
            this.key = key;
            this.values = values;
            this.text = text;
        }
    }

    /**
     * An urgent event goes to the custom metrics path at once; any other takes the report's default
     * paths. An entry with no key is keyed by the event name.
     */
    public static void reportEvent(TosSignalState tosSignalState, String eventName,
                                   ArrayList<PicassoMetricsInfo> metricsInfos, boolean isUrgentEvent,
                                   String category, Map<String, Object> extraBizInfo) {
        if (tosSignalState == null || metricsInfos == null) {
            return;
        }
        int pathFlag = isUrgentEvent ? TosPathOption.Path_Raptor_Custom.getValue() : 0;
        for (PicassoMetricsInfo info : metricsInfos) {
            TosSignalContent content = new TosSignalContent(info.key == null ? eventName : info.key,
                    info.values, info.text);
            TosCollectionReport.getInstance().reportPicasso(tosSignalState.getValue(), content, category,
                    eventName, extraBizInfo, pathFlag);
        }
    }
}
