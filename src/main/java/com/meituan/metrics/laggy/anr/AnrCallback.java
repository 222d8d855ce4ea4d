package com.meituan.metrics.laggy.anr;

import com.meituan.metrics.laggy.ThreadStackEntity;

import org.json.JSONObject;

import java.util.List;

/**
 * Told of each ANR the metrics see: when, why, the threads' stacks, how it was detected and what
 * blocked the main thread. (This app has no in-process ANR detector: nothing reports to these
 * callbacks, so the detection types are not named.)
 */
public interface AnrCallback {

    enum ANR_DETECT_TYPE {
    }

    void onAnrEvent(long anrTime, String reason, List<ThreadStackEntity> threadsList,
                    ANR_DETECT_TYPE detectType, JSONObject blockInfo);
}
