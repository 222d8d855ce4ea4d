package com.meituan.sankuai.navisdk_ui.guide.cross;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossInfo;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.shild.whiteboard.IWhiteboard;

import java.util.Locale;

/**
 * Times a vector cross load from startCrossLoad until reportCrossSuccess or reportCrossFail, and
 * sends the elapsed milliseconds to Statistic. Both report methods read and then clear the shared
 * pendingCross and startTimeMillis, so startCrossLoad must come first. A report without it
 * measures from zero and yields the current epoch time. When the debugger flag is reached, start
 * and end messages go to the whiteboard.
 */
public class CrossDebugHelper {

    private NaviVectorCrossInfo pendingCross;
    private long startTimeMillis;

    public void reportCrossFail() {
        // Captured before clearing, so a failure is reported at most once per started load; later
        // calls find null and report nothing.
        NaviVectorCrossInfo info = pendingCross;
        // 计算耗时
        long spendTime = System.currentTimeMillis() - startTimeMillis;
        // 计算完整，置空
        pendingCross = null;
        startTimeMillis = 0;
        if(info != null) {
            Statistic.ofInt("cross_type", 21)
                    .putString("cross_id", info.getImageUrl())
                    .putString("time", String.valueOf(spendTime))
                    .monitor(getClass(), "onVectorCrossHide", "cross_fail");
        }
    }

    public void reportCrossSuccess(IWhiteboard whiteboard, NaviVectorCrossInfo info) {
        // 计算耗时
        long spendTime = System.currentTimeMillis() - startTimeMillis;
        // 计算完成，置空
        pendingCross = null;
        startTimeMillis = 0;
        // 上报成功打点
        Statistic.ofInt("cross_type", 21)
                .putString("cross_id", null == info ? "null" : info.getImageUrl())
                .putString("time", String.valueOf(spendTime))
                .logWithLevel("cross_success", 2);
        // 更新UI
        if(Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_14)) {
            // Elapsed time in seconds with six decimals in the default locale, e.g. 1500 ms prints
            // 1.500000.
            whiteboard.dispatch("debug_layer_msg", String.format(Locale.getDefault(), "加载结束，用时：%f 秒", (float)spendTime/1000));
        }
    }

    public void startCrossLoad(IWhiteboard whiteboard, NaviVectorCrossInfo crossInfo) {
        startTimeMillis = System.currentTimeMillis();
        pendingCross = crossInfo;
        if(Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_14)) {
            whiteboard.dispatch("debug_layer_msg", "加载开始...");
        }
    }

}
