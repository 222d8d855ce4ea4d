/*
 * Measures how long a sound waited between its creation and leaving the queue. It reports that
 * wait once per call through CodeLogService under the "qnh-audio" scene.
 */
package com.sankuai.saas.foundation.audio.util;

import android.os.SystemClock;

import com.sankuai.saas.foundation.audio.model.ISound;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AudioPlayTraceReporter {

    private static final String SCENE = "qnh-audio";

    public static void getDequeueTimeAndReport(ISound sound) {
        if (sound == null) return;
        // Both readings come from elapsedRealtime, so wall-clock changes do not affect the gap.
        // For example, a sound created at 10,000 ms and dequeued at 10,350 ms gives 350.
        long dequeueTime = SystemClock.elapsedRealtime() - sound.getCreateElapsedRealtime();
        // One day is 86,400,000 ms; any wait above that, or at most zero, is dropped without a
        // report.
        if (dequeueTime <= 0 || dequeueTime > 1 * TimeUnit.DAYS.toMillis(1)) {
            //过滤如下情况：排队等待时间为非正值或者大于一天
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("res_id", sound.getId());
        map.put("file_name", sound.getResFileName());
        map.put("queue_time", dequeueTime);

        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene(SCENE)
                .setModule("queue_time")
                .setEvent("push_audio_queue_time")
                .setTitle("语音播放等待时间")
                .setReportValue(dequeueTime)
                .setLevel(1)
                .setType(0)
                .putValues(map)
                .report();
    }

}
