/*
 * Adds app-level fields to each event's lx_inner_data. These are the key-value extras registered
 * through putExtra, a data-center count on page-view and quit events, and the
 * page-create-to-first-PV gap on auto-tracked page views. It also adds a MiPush service-intent
 * flag, and the init and config modes when ModeReportUtil asks for them. All steps share one try,
 * so an exception stops every step after it.
 */
package com.meituan.android.common.statistics.enrich;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.cache.StatisticsModeCache;
import com.meituan.android.common.statistics.datacenter.DatacenterManageImpl;
import com.meituan.android.common.statistics.entity.EventName;
import com.meituan.android.common.statistics.push.MiPushState;
import com.meituan.android.common.statistics.utils.ModeReportUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CustomFieldEnricher extends DataEnricher{

    // 业务方设置的自定义字段
    private final Map<String, Object> extras = new HashMap<>();

    @Override
    protected final boolean isEnabled() {
        // Always on, so the inherited enabled flag has no effect on this enricher.
        return true;
    }

    @Override
    protected final void appendFields(Context context, JSONObject originData, JSONObject enricherResult) {

        if (enricherResult == null) return;
        try {
            // 自定义字段补充
            synchronized (extras) {
                // Extras are written first, so a later step that puts the same key, such as
                // dc_cnt, replaces the extra.
                for (Map.Entry<String, Object> entry : extras.entrySet()) {
                    enricherResult.put(entry.getKey(), entry.getValue());
                }
            }

            String nm = originData.optString("nm");

            if (EventName.PAGE_VIEW.equals(nm) || EventName.QUIT.equals(nm)) {
                JSONObject dcCnt = DatacenterManageImpl.getInstance(context).getDcCount();
                if (dcCnt != null) {
                    enricherResult.put("dc_cnt", dcCnt);
                }
            }

            //PV事件如果包含页面创建到PV输出的时间间隔，则进行添加
            if (originData.has("page_create_first_pv")) {
                // The key is removed from every event that has it. The cast throws for a
                // non-integer value, which skips all the later steps.
                int createFirstPvGap = (Integer) originData.remove("page_create_first_pv");
                if (EventName.PAGE_VIEW.equals(nm)) {
                    // Only page views whose isauto is 6 keep the gap in the result.
                    if (originData.optInt("isauto") == 6) {
                        enricherResult.put("page_create_first_pv", createFirstPvGap);
                    }
                }
            }

            if (MiPushState.getInstance().hasServiceIntent()) {
                enricherResult.put("mipush_serviceIntent", true);
            }

            // 初始化及配置模式
            if (ModeReportUtil.shouldReportMode()) {
                final StatisticsModeCache modeCache = StatisticsModeCache.getInstance(Statistics.getContext());
                enricherResult.put("init_mode", modeCache.getInitMode());
                enricherResult.put("config_mode", modeCache.getConfigMode());
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public final void putExtra(String key, Object value) {
        // Null or empty keys are dropped, and a repeated key replaces the earlier value.
        if (!TextUtils.isEmpty(key)) {
            synchronized (extras) {
                extras.put(key, value);
            }
        }
    }

    public static CustomFieldEnricher getInstance() {
        return  InstanceHolder.instance;
    }

    // 内部类实现单例
    static final class InstanceHolder {
        static CustomFieldEnricher instance = new CustomFieldEnricher();
    }
}
