/*
 * Keeps one process-wide device uuid in a singleton. getUuid returns the cached value or, once per
 * process, seeds it from the uuid library's own cache and registers a listener; both listener
 * fields then overwrite the cached value when the library reports a non-empty one. fetchSyncUuid
 * is a separate path that asks the library synchronously through reflection and leaves the cached
 * field alone.
 */
package com.meituan.android.risk.mapi.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.risk.mapi.monitor.log.LogTracker;
import com.meituan.android.risk.mapi.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mapi.utils.ReflectUtil;
import com.meituan.uuid.GetUUID;
import com.meituan.uuid.UUIDChangedListener;
import com.meituan.uuid.UUIDListener;

public class GetUUIDManager {
    private static final String TAG = "GetUUIDManager";
    private static volatile GetUUIDManager instance;

    public static GetUUIDManager getInstance() {
        if (instance == null) {
            synchronized (GetUUIDManager.class){
                if (instance == null){
                    instance = new GetUUIDManager();
                }
            }
        }
        return instance;
    }

    private volatile boolean uuidLoaded = false;
    public volatile String uuid;
    public UUIDChangedListener uuidChangedListener = new UUIDChangedListener() {
        @Override
        public void notifyChanged(String oldUUID, String currentUUID) {
            LogTracker.logError(TAG, "notifyChanged, oldUUID:" + oldUUID + ", currentUUID:" + currentUUID, true);
            // Prefers the new value; when it is empty, falls back to the old one if that differs
            // from the cache, e.g. old "A", current "" and cached "B" leave "A". If both are empty
            // the cache keeps its value.
            if (!TextUtils.isEmpty(currentUUID)) {
                uuid = currentUUID;
            } else {
                if (!TextUtils.isEmpty(oldUUID) && !oldUUID.equals(uuid)) {
                    uuid = oldUUID;
                }
            }
        }
    };

    public UUIDListener uuidListener = new UUIDListener() {
        @Override
        public void notify(Context context, String s) {
            LogTracker.logError(TAG, "notify, uuid:" + s, true);
            // 回调的uuid不为空, 就更新
            if (!TextUtils.isEmpty(s)) {
                uuid = s;
            }
        }
    };

    public String fetchSyncUuid(Context context, int size) {
        // This local shadows the field, so the cache is not updated here; the result is "" when
        // the instance lookup fails and null when the call itself yields null.
        String uuid = "";
        try {
            //调用同步接口
            Object instance = ReflectUtil.invokeStaticMethod(ReflectUtil.GET_UUID_CLASS, ReflectUtil.GET_INSTANCE_STATIC_NAME);
            if (instance!=null){
                uuid = (String) ReflectUtil.invokeObjectMethod(ReflectUtil.GET_SYNC_UUID_METHOD,instance,new Class[]{Context.class, UUIDListener.class},new Object[]{context,null});
            }
        } catch (Exception e) {
            // The reflection helpers catch their own failures and return null, so this catch sees
            // mainly a failed String cast.
            RiskCommonReport.report(RiskCommonReport.UUID_FAIL, size, 0, 100);
        }
        return uuid;
    }

    public String getUuid(Context context) {
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }

        // init
        if (!uuidLoaded) {
            synchronized (GetUUIDManager.class) {
                if (!uuidLoaded) {
                    uuid = GetUUID.getInstance().loadUUIDFromSelfCache(context, uuidChangedListener);
                    GetUUID.getInstance().registerUUIDListener(uuidListener);
                    uuidLoaded = true;
                }
            }
        }
        return uuid;
    }
}
