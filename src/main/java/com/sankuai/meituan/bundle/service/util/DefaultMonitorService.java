/*
 * Singleton monitor that reports counters through BaseMonitorService.pv4 and is set up once
 * through setUp. setUp must run before the first getInstance, because the holder builds the
 * instance from the static context and app id at that moment. If getInstance comes first, the
 * instance is built with a null context and an app id of 0, and it keeps them.
 */
package com.sankuai.meituan.bundle.service.util;

import android.content.Context;

import com.dianping.monitor.impl.BaseMonitorService;
import com.meituan.uuid.GetUUID;

import java.util.concurrent.atomic.AtomicBoolean;

public class DefaultMonitorService extends BaseMonitorService {

    private static Context appContext;
    private static int appId;
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static synchronized void setUp(Context context, int appId) {
        // getAndSet lets only the first call take effect, so later calls with another context or
        // id are ignored.
        if (initialized.getAndSet(true)) {
            return;
        }
        // Keeps the application context rather than the one passed in.
        DefaultMonitorService.appContext = context.getApplicationContext();
        DefaultMonitorService.appId = appId;
    }

    private DefaultMonitorService() {
        super(appContext, appId);
    }

    public static DefaultMonitorService getInstance() {
        return SingletonHolder.instance;
    }

    public void reportCount(String tag, int value) {
        reportPv(tag, value, 0, 0);
    }


    public void reportPv(String tag, int value, int groupId, int category) {
        super.pv4(0L, tag, 0, 8, value, 0, groupId, category, "", "");
    }


    public void reportOffline(String tag, int value) {
        // The tag is prefixed, so "x" is reported as "offline_x".
        super.pv4(0L, "offline_" + tag, 0, 0, value, 0, 0, 0, "", "");
    }

    public void reportKnbOffline(int resultStatus, int type) {
        super.pv4(0L, "knb-offline-v2", 0, 8, resultStatus, 0, 0, type, "", "");
    }

    @Override
    protected String getUnionid() {
        // The union id comes from the UUID provider, using the context stored by setUp.
        return GetUUID.getInstance().getUUID(DefaultMonitorService.appContext);
    }

    // Lazily created on first access through class initialization of the holder
    private static final class SingletonHolder {
        private static final DefaultMonitorService instance = new DefaultMonitorService();
    }
}
