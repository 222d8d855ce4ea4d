/*
 * Contract for a pluggable clock that TimeManager initializes once and then queries or refreshes.
 */
package com.sankuai.ng.common.time;

public interface ITimeProvider {

    /**
     * 初始化
     */
    void init();

    /**
     * 返回当前时间戳
     */
    long currentTime();

    /**
     * 刷新时间
     */
    void refresh();
}
