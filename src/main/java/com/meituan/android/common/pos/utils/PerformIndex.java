/*
 * Records the first timestamps of three milestones (start locate, got locate, got fusion) in a
 * lazily created singleton. scheduleReport sends them once, five seconds later on FakeMainThread,
 * merged into a JSON object taken from the index config. Each mark keeps only its first call.
 * resetStartLocate clears the start time only while no location has arrived, so the next
 * markStartLocate can record it again.
 */
package com.meituan.android.common.pos.utils;

import android.text.TextUtils;

import com.meituan.uploadfile.utils.BabelUtil;
import com.meituan.uploadfile.utils.FakeMainThread;
import com.meituan.uploadfile.utils.LogS3;

import org.json.JSONObject;

public class PerformIndex {
    private volatile static PerformIndex instance = null;
    private String indexJson = null;

    private long startLocateTime = 0;
    private long gotLocateTime = 0;
    private long gotFusionTime = 0;

    private final String startLocateKey = "start_locate";
    private final String gotLocateKey = "got_locate";
    private final String gotFusionKey = "got_fusion";

    private boolean reported = false;

    private PerformIndex() {
    }

    /**
     * Runs only if indexJson is non-empty and contains "perform_index_default"; parse errors are
     * logged via LogS3.debug and nothing is reported.
     */
    private void reportPerformIndex() {
        if (!TextUtils.isEmpty(indexJson)) {
            try {
                int beginIndex = indexJson.indexOf("perform_index_default");
                if (beginIndex < 0) {
                    return;
                }
                // Everything after the marker must parse as a JSON object:
                // "perform_index_default{\"a\":1}" becomes
                // {"a":1,"start_locate":…,"got_locate":…,"got_fusion":…}.
                String valueJson = indexJson.substring(beginIndex + "perform_index_default".length());
                JSONObject jsonObject = new JSONObject(valueJson);
                jsonObject.put(startLocateKey, startLocateTime);
                jsonObject.put(gotLocateKey, gotLocateTime);
                jsonObject.put(gotFusionKey, gotFusionTime);

                BabelUtil.reportLog(301, "performance", jsonObject.toString());
            } catch (Exception e) {
                LogS3.debug("report exception:" + e.getMessage());
            }
        }
    }

    public static PerformIndex getInstance() {
        if (instance == null) {
            synchronized (PerformIndex.class) {
                if (instance == null) instance = new PerformIndex();
            }
        }
        return instance;
    }

    public void markGotFusion() {
        if (gotFusionTime == 0) {
            gotFusionTime = System.currentTimeMillis();
        }
    }

    public void markGotLocate() {
        if (gotLocateTime == 0) {
            gotLocateTime = System.currentTimeMillis();
        }
    }

    public void markStartLocate() {
        if (startLocateTime == 0) {
            startLocateTime = System.currentTimeMillis();
        }
    }

    public void resetStartLocate() {
        if ((startLocateTime != 0) && (gotLocateTime == 0)) startLocateTime = 0;
    }



    public void setIndexJson(String indexJson) {
        // Keeps the first non-null value; passing null leaves the field open for a later call.
        if (this.indexJson == null) this.indexJson = indexJson;
    }

    public void scheduleReport() {
        // reported is set before posting, so repeat calls never schedule twice. The timestamps are
        // read when the Runnable runs 5000 ms later, so marks made in that time are included and
        // unmarked milestones go out as 0.
        if (reported) return;

        reported = true;
        FakeMainThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                reportPerformIndex();
            }
        }, 5000);
    }
}
