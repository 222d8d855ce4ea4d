/*
 * Holds the latest intersection data in public static fields shared by the whole process. Any
 * class can read or overwrite the vector cross info, its guide info, the cross and the next guide
 * info without an instance.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter.cache;

import com.meituan.sankuai.navisdk.api.inside.model.NaviCross;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossGuideInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossInfo;

/**
 * 路口数据缓存
 */
public class CrossDataHolder {

    public static NaviVectorCrossInfo vectorCrossInfo;
    public static NaviVectorCrossGuideInfo vectorCrossGuideInfo;
    public static NaviCross cross;
    public static NaviVectorCrossGuideInfo nextVectorCrossGuideInfo;

    /**
     * Resets all four fields to null in one call, so readers must treat null as "no cross data
     * cached".
     */
    public static void clear() {
        vectorCrossInfo = null;
        vectorCrossGuideInfo = null;
        cross = null;
        nextVectorCrossGuideInfo = null;
    }
}
