// Stand-in for the monitoring SDK's reporter, a report server: sampled pv reports go to the device log.
package com.dianping.monitor.impl;

import android.content.Context;
import android.util.Log;

import com.dianping.monitor.MonitorService;

import java.util.Random;

public abstract class BaseMonitorService implements MonitorService {

    public static boolean DEBUG = false;

    private static final String TAG = "MonitorService";
    private static final Random RANDOM = new Random();

    protected final Context context;
    protected final int appId;

    public BaseMonitorService(Context context, int appId) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * Reports under the app id of the Cat config.
     */
    public BaseMonitorService(Context context) {
        this(context, CatConfig.getAppId());
    }

    /**
     * threadPoolName names the reporting thread pool, which this stand-in does not keep.
     */
    public BaseMonitorService(Context context, int appId, String threadPoolName) {
        this(context, appId);
    }

    /**
     * The kind of container the reports come from; 0 for native pages.
     */
    protected int containerType() {
        return 0;
    }

    /**
     * The command a url is reported under: the url itself unless a service names it otherwise.
     */
    public String getCommand(String url) {
        return url;
    }

    protected String getUnionid() {
        return null;
    }

    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes,
                    int responseTime, String ip, String extend, int samplingRate) {
        if (samplingRate < 100 && RANDOM.nextInt(100) >= samplingRate) {
            return;
        }
        Log.d(TAG, "pv app=" + appId + " cmd=" + command + " code=" + code + " req=" + requestBytes
                + " resp=" + responseBytes + " time=" + responseTime + (extend == null ? "" : " " + extend));
    }
}
