/*
 * Collects key-value parameters in insertion order and sends them to several outputs: Logan, S3
 * persistence through LogManager, code monitoring through AppProxy, and Ocean view or click
 * events. Each output first checks the global Statistic.enabled switch and this entity's own
 * enabled flag, and most also check a cloud business-config flag. A text dump of the parameters is
 * cached with the key it was built for, and put calls or a change of key rebuild it. Calls chain
 * by returning this, so an entity can be filled and then sent to more than one output.
 */
package com.meituan.sankuai.navisdk.infrastructure.log.statistic;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.base.LogHolder;
import com.meituan.sankuai.navisdk.log.LogManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk.utils.OceanUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 统计实体
 * 在实体内，可以选择不同维度的输出
 */
public class StatisticEntity {

    /**
     * 数据按Key去重保存
     */
    @NonNull
    private final Map<String, Object> params = new LinkedHashMap<>();
    /**
     * Only ever lowered, by restrictEnabled.
     */
    private boolean enabled = true;
    /**
     * Dump for currentKey. It is reset to null by every put, by monitor and by sendOceanEvent.
     */
    private String cachedDump = null;
    private String currentKey;

    /**
     * Returns the cached dump when it exists and was built for the same key. Otherwise it builds
     * text of the form "Key:k&a:1&b:x&" for key k and params {a=1, b=x}, which ends with "&". The
     * extra LogHolder write for "FloatingView" happens only on a rebuild, so a cache hit does not
     * repeat it.
     */
    private String buildDump(String key) {

        if (cachedDump != null && TextUtils.equals(key, currentKey)) {
            return cachedDump;
        }

        final StringBuilder sb = new StringBuilder();
        sb.append("Key:").append(key).append("&");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            sb.append(entry.getKey()).append(":").append(entry.getValue()).append("&");
        }
        if ("FloatingView".equals(key)) {
            LogHolder.log(16, sb.toString());
        }
        currentKey = key;
        cachedDump = sb.toString();
        return cachedDump;
    }

    private String logToLogan(String key) {
        // Within logEntry and logWithLevel, this is the first buildDump call. The later debug-log
        // call with the same key reuses the cached string.
        String dump = buildDump(key);
        currentKey = key;
        LoganProxy.w("MtNavi-" + key + dump, 3);
        return dump;
    }

    private void persist(String key, int level) {
        // Sets currentKey without clearing cachedDump. An existing dump then matches this key only
        // if it was already built for it.
        currentKey = key;
        LogManager.getInstance().logStatistic(this, level);
    }

    public static final String LOG_PREFIX = "mtnavi_";

    public static final String TBT_CALLBACK_PREFIX = "tbt_callback_";

    /**
     * 打印logan和云监控
     *
     * @param clazz      当前类
     * @param methodName 方法名
     * @param key        云监控的类型值
     */
    public StatisticEntity monitor(Class<?> clazz, String methodName, String key) {
        // Checks run in this order: global and local enable, the cloud monitor flag, then the
        // arguments. A null class or an empty method name or key sends nothing.
        if (isDisabled()) {
            return this;
        }
        if (!Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_log_monitor) {
            return this;
        }
        if (clazz == null || TextUtils.isEmpty(methodName) || TextUtils.isEmpty(key)) {
            return this;
        }
        currentKey = key;
        cachedDump = null;
        // Adds the route and request trace ids to params before the text is built. This changes
        // the entity, so later outputs also carry these entries.
        TraceStatistic.attachTraceInfo(this);
        final StringBuilder sb = new StringBuilder();
        sb.append("Key:").append(key).append("&");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry == null) {
                continue;
            }
            sb.append(entry.getKey()).append(":").append(entry.getValue()).append("&");
        }
        //上报打点数据
        AppProxy.codeLogE(clazz, methodName, sb.toString());

        if (NaviLog.isLogEnabled()) {
            final StringBuilder sbLog = new StringBuilder();
            sbLog.append("monitor:Key:").append(key)
                    .append("&methodName:").append(methodName)
                    .append("&clazz:").append(clazz.getName()).append("&");
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                sbLog.append(entry.getKey()).append(":")
                        .append(entry.getValue()).append("&");
            }
            //把打点数据输出到log
            NaviLog.errorWithTag("NAVI_MONITOR", sbLog.toString());
        }
        return this;
    }

    /**
     * 输出logan
     */
    public StatisticEntity logEntry(String key) {
        if (isDisabled()) {
            return this;
        }
        logToLogan(key);
        if (NaviLog.isLogEnabled()) NaviLog.errorWithTag("NAVI_LOGAN", buildDump(key));
        return this;
    }

    /**
     * 打印logan和S3表
     *
     * @param key   S3Key
     * @param level s3上报等级
     */
    public StatisticEntity logWithLevel(String key, int level) {
        if (isDisabled()) {
            return this;
        }
        logToLogan(key);
        persist(key, level);
        if (NaviLog.isLogEnabled()) NaviLog.errorWithTag("NAVI_LOGAN_S3", buildDump(key));
        return this;
    }

    /**
     * 用默认的cid打点统计
     */
    public StatisticEntity sendOcean(String bid) {
        // The cid comes from the "ocean_cid" param when it is a non-empty String, then from global
        // settings, then the default. For example, with no param and an empty setting,
        // "c_ditu_navigating" is used.
        String cid = TypeUtil.castOrNull(params.get("ocean_cid"), String.class);
        if (TextUtils.isEmpty(cid)) {
            cid = Navigator.getInstance().getGlobalSettings().getOceanCid();
        }
        sendOceanEvent(TextUtils.isEmpty(cid) ? "c_ditu_navigating" : cid, bid);
        return this;
    }

    /**
     * 用指定的cid打点统计
     */
    public StatisticEntity sendOceanEvent(String cid, String bid) {
        if (isDisabled()) {
            return this;
        }
        if (!Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_log_ocean) {
            return this;
        }
        if (TextUtils.isEmpty(bid) || TextUtils.isEmpty(cid)) {
            return this;
        }

        Context ctx = Navigator.getInstance().getCommonData().getApplicationContext();
        if (ctx == null) {
            return this;
        }

        currentKey = bid;
        cachedDump = null;
        // Stays null when params is empty, so the event is sent with a null map.
        Map<String, Object> argsMap = null;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry == null) {
                continue;
            }
            if (argsMap == null) {
                argsMap = new HashMap<>();
            }
            argsMap.put(entry.getKey(), entry.getValue());
        }
        // A bid ending in "mc", such as "b_xxx_mc", is sent as a click event. Any other bid is
        // sent as a view event.
        if (bid.endsWith("mc")) {
            OceanUtils.logModelClick(ctx, "ditu", cid, bid, argsMap);
        } else {
            OceanUtils.logModelView(ctx, "ditu", cid, bid, argsMap);
        }
        return this;
    }

    @NonNull
    public StatisticEntity putInt(String key, int val) {
        // A repeated key overwrites the old value but keeps its original position in the order.
        params.put(key, val);
        cachedDump = null;
        return this;
    }

    @NonNull
    public StatisticEntity putString(String key, String val) {
        params.put(key, val);
        cachedDump = null;
        return this;
    }

    /**
     * 仅打印s3数据，不输出logan
     *
     * @param key   S3Key
     * @param level s3上报等级
     */
    public StatisticEntity logAndPersist(String key, int level) {
        if (isDisabled()) {
            return this;
        }
        if (NaviLog.isLogEnabled()) NaviLog.errorWithTag("NAVI_S3", buildDump(key));
        persist(key, level);
        return this;
    }

    private boolean isDisabled() {
        return !Statistic.enabled || !enabled;
    }

    @NonNull
    public Map<String, Object> getParams() {
        // Returns the live map, so changes made by callers show up in later dumps and events
        // without clearing the cache.
        return params;
    }

    /**
     * 限制当前打点是否只在特定的条件为true才会生效
     */
    @NonNull
    public StatisticEntity restrictEnabled(boolean restriction) {
        // Logical AND, so once false it stays false. For example, true then false then true leaves
        // the entity disabled.
        this.enabled = this.enabled && restriction;
        return this;
    }

}
