/*
 * Reports monitoring events to Babel, gated by a Horn switch: while ABTestHornConfigHelper says
 * Babel is disabled, reportEvent returns without logging anything.
 */
package com.sankuai.meituan.abtestv2;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.sankuai.meituan.abtestv2.utils.ABTestHornConfigHelper;

import java.util.Map;

/**
 * 小排subAB监控上报
 */
public class ABTestMonitor {
    /**
     * 根据传递的参数，上报Babel监控
     * @param tag 于babel上创建的tag，用来查看日志
     * @param params 具体的日志内容
     */
    public static void reportEvent(String tag, Map<String, Object> params)
    {
        if(ABTestHornConfigHelper.isBabelEnabled())
        {
            // The params map travels as the log's optional payload under the given tag.
            Log.Builder builder = new Log.Builder(null).tag(tag).optional(params).generalChannelStatus(true);
            Log log = builder.build();
            Babel.log(log);
        }

    }
}
