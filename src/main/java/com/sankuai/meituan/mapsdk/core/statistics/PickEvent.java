/*
 * Holds one pick-query timing record for statistics, reported under a fixed event id, with Gson
 * writing each field under its SerializedName key.
 */
package com.sankuai.meituan.mapsdk.core.statistics;

import com.google.gson.annotations.SerializedName;

public class PickEvent implements StatisticsEvent {

    public static final String EVENT_ID = "b_ditu_up4rl2s5_mc";
    @Override
    public String getEventId() {
        return EVENT_ID;

    }

    /**
     * 查询的图层类型，point,rect或者图层名字
     */
    @SerializedName("qurey-type")
    public String queryType;
    /**
     * 查询的结果类型
     */
    @SerializedName("type")
    public String type;
    /**
     * 查询的消耗时长
     */
    @SerializedName("duration")
    public long duration;
}
