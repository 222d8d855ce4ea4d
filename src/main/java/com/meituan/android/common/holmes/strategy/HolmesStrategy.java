package com.meituan.android.common.holmes.strategy;

import java.util.Map;

/**
 * Trace configuration; the Producer shown reads only isEnabled, to decide whether Checker runs.
 */
public interface HolmesStrategy {

    /**
     * 获取命令名称
     *
     * @return 命令名称
     */
    String getName();

    /**
     * 获取附加参数
     *
     * @return 附加参数
     */
    Map<String, String> getParams();

    /**
     * 是否开启日志
     *
     * @return 是否开启
     */
    boolean isEnabled();

    /**
     * 获取最大记录数目
     *
     * @return 最大数目
     */
    int getMaxCount();

    /**
     * 是否需要进行上报
     *
     * @return 是否需要上报
     */
    boolean isUpload();

}
