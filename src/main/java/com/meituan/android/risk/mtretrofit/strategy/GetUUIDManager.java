/*
 * Keeps one process-wide cached uuid, filled on first demand from the uuid library's own cache and
 * then kept current by two listeners registered with that library. getSyncUuid is a separate path
 * that asks the library synchronously through reflection and never touches the cache. Callers read
 * the public uuid field or call getUuid, which returns the cached value as soon as it is
 * non-empty.
 */
package com.meituan.android.risk.mtretrofit.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;
import com.meituan.android.risk.mtretrofit.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mtretrofit.utils.ReflectUtil;
import com.meituan.uuid.GetUUID;
import com.meituan.uuid.UUIDChangedListener;
import com.meituan.uuid.UUIDListener;

public class GetUUIDManager {

    private static volatile GetUUIDManager instance = null;

    private static final String TAG ="GetUUIDManager";

    /**
     * volatile because the listeners write it from whatever thread the uuid library notifies on,
     * while getUuid reads it without a lock.
     */
    public volatile String uuid;

    private volatile boolean initialized;

    public UUIDChangedListener uuidChangedListener = new UUIDChangedListener() {
        @Override
        public void notifyChanged(String oldUUID, String currentUUID) {
            LogTracker.logError(TAG,  "notifyChanged, oldUUID:" + oldUUID + ", currentUUID:" + currentUUID, true);

            // A new non-empty uuid always wins; otherwise the previous uuid is restored only when
            // it is non-empty and differs from the cache, so an empty change notice never blanks
            // the field.
            if (!TextUtils.isEmpty(currentUUID)) {
                uuid = currentUUID;
            } else if(!TextUtils.isEmpty(oldUUID) && !oldUUID.equals(uuid)) {
                uuid = oldUUID;
            }
        }
    };

    public UUIDListener uuidListener = new UUIDListener() {
        @Override
        public void notify(Context context, String value) {
            LogTracker.logError(TAG, "notify, uuid:" + value, true);
            if (!TextUtils.isEmpty(value)) {
                uuid = value;
            }
        }
    };

    public static GetUUIDManager getInstance() {
        if (instance == null) {
            synchronized (GetUUIDManager.class) {
                if (instance == null) {
                    instance = new GetUUIDManager();
                }
            }
        }

        return instance;
    }

    /**
     * Calls GetUUID.getInstance().getSyncUUID(context, null) by reflection. ReflectUtil already
     * catches reflection failures and yields null, which is returned as is; this catch sees the
     * rest, such as a result that is not a String.
     */
    public String getSyncUuid(Context context, int reportCode) {
        String uuid = "";

        try {
            Object object = ReflectUtil.invokeStaticMethod(ReflectUtil.getUuidClass,
                    ReflectUtil.instanceMethodName);

            if (object != null) {
                uuid = (String) ReflectUtil.invokeMethod(ReflectUtil.getSyncUuidMethod, object,
                        new Class[]{
                                Context.class,
                                UUIDListener.class
                        },
                        new Object[]{context, null});
            }
        } catch (Exception e) {
            RiskCommonReport.reportEvent(RiskCommonReport.uuidFailEvent, reportCode, 0, 100);
        }

        return uuid;
    }

    public String getUuid(Context context) {
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }

        // Double-checked under the class lock so the cache load and the listener registration
        // happen once; initialized stays true even if the cache was empty, after which only the
        // listeners can fill uuid.
        if (!initialized) {
            synchronized (GetUUIDManager.class) {
                if (!initialized) {
                    uuid = GetUUID.getInstance().loadUUIDFromSelfCache(context, uuidChangedListener);
                    GetUUID.getInstance().registerUUIDListener(uuidListener);
                    initialized = true;
                }
            }
        }

        return uuid;
    }
}
