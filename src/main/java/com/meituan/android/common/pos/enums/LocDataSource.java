package com.meituan.android.common.pos.enums;

//当前引擎所使用数据源的来源

public enum LocDataSource {
    /**
     * No data source is in use; the other constants name where the engine's input comes from.
     */
    None,
    NaviLocate,  //算路
    ExternalData, // 外部数据源
    Replay,       // 模拟数据
}
