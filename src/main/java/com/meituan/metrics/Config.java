package com.meituan.metrics;

/**
 * Every method returns a constant, so a different setting needs a subclass override.
 */
public class Config {
    /**
     * 自闭环是否生效; true = 生效; false = 不生效;
     */
    public boolean enable() {
        // Off by default, and with reportSample 0 no session is sampled either.
        return false;
    }

    /**
     * 采样率
     */
    public int reportSample() {
        return 0;
    }


    /**
     * 清理方式开关
     *
     * @return true = 一次性清理; false = 多次清理(直到恢复软件为止)
     */
    public boolean enableClean() {
        return true;
    }    //默认一次性清理

    /**
     * 异常上报是否要包括custom自动扩展
     *
     * @return true:包括
     */
    public boolean customEnableReportFork() {
        return false;
    }

    /**
     * 自动扩展数量限制
     *
     * @return default 10
     */
    public int customReportCountLimit() {
        return 10;
    }

    /**
     * 自动扩展长度限制
     *
     * @return default 1024
     */
    public int customReportSizeLimit() {
        return 1024;
    }

    /**
     * 是否开启上报Trace
     *
     * @return default false(不开启)
     */
    public boolean enableReportTrace() {
        return false;
    }

    /**
     * 修复后立即恢复的时间
     *
     * @return default Long.MAX_VALUE
     */
    public long recoverMillis() {
        // The default is Long.MAX_VALUE, so adding it to a timestamp overflows to a negative
        // value.
        return Long.MAX_VALUE;
    }

    /**
     * 保护期最长的保护时间
     *
     * @return default 5s
     */
    public long howLongEndMillis() {
        // Values ending in Millis are milliseconds: 5000 is 5 s and 12000 is 12 s.
        return 5000L;
    }

    /**
     * 卡死阈值
     *
     * @return default 12000ms
     */
    public long freezeThresholdMillis() {
        return 12000L;
    }


    /**
     * 是否需要进行严格模式检测
     *
     * @return default true
     */
    public boolean strictMode() {
        return true;
    }

    /**
     * 使用安全模式
     *
     * @return default true
     */
    public boolean enableSafeMode() {
        return true;
    }

    /**
     * 上报到perf
     *
     * @return default false
     */
    public boolean report2Perf() {
        return false;
    }

    /**
     * 上报Babel
     *
     * @return default ""
     */
    public String babelReportType() {
        return "";
    }

    public boolean enableReportCorruption() {
        return true;
    }

    public boolean enableReportHistoryExitInfo() {
        return false;
    }
}
