package com.meituan.sankuai.navisdk.playback.data;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;

/**
 * playBackType holds one of the four constants below. Each other field is meaningful only for the
 * types named in its comment.
 */
@Keep
public class MultiPathsPlayBack extends BaseRecordData {
    public int playBackType;
    public static final int SET_SWITCH           = 1;//点击设置
    public static final int API_REQUEST          = 2;//调用接口
    public static final int CHANGE_PATH          = 3;//切换不同展示
    public static final int UPDATE_PATH          = 4;//更新后台数据

    public boolean isOpen;//多路径开关状态  SET_SWITCH
    public String routeId;//多路径溯源ID  UPDATE_PATH CHANGE_PATH
    public long time;//多路径被引导的时间  CHANGE_PATH
    public LocationPlayback location;//多路径被引导的时刻点  CHANGE_PATH
    public int pointIndex;//多路径被引导的整个过程时刻索引
}
