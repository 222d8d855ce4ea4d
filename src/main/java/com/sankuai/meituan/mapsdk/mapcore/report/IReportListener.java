/*
 * Callback interface that receives each reported event as a possibly null string.
 */
package com.sankuai.meituan.mapsdk.mapcore.report;

import androidx.annotation.Nullable;

public interface IReportListener {
    /**
     * 上报事件的回调
     *
     * @param event 上报内容
     */
    void onReport(@Nullable String event);

}
