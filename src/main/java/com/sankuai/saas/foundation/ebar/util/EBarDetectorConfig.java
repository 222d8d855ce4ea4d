/*
 * Holds process-wide mutable scan settings as static fields, read and written directly by other
 * code. By default the album decode mode is 1, three frames are fused and at most one code is
 * recognised. It also builds thread names that carry the module name as a prefix.
 */
package com.sankuai.saas.foundation.ebar.util;

/**
 * <p>Title: EBarDetectorConfig</p>
 * <p>Description: 全局配置入口类</p>
 */
public class EBarDetectorConfig {

    public static String MODULE_NAME = "EBarDetector";

    public static int scanFormat;

    public static int scanPriority;

    public static boolean autoZoomerTrigger;

    public static boolean multicodeScanTrigger;

    public static int albumDecodeMode = 1;

    public static int scanDecodeMode;

    public static int multiFrameNumber = 3;

    /**
     * 最大可识别多码数量
     */
    public static int maxCodeNumber = 1;

    /**
     * 生成线程池的名字
     *
     * @param logStr 描述
     * @return 格式化后的线程池的名字
     */
    public static String generateThreadName(String logStr) {
        // For example, "Decode" yields "EBarDetector-Decode" while MODULE_NAME keeps its initial
        // value.
        return String.format("%s-%s", MODULE_NAME, logStr);
    }
}
