package com.dianping.toscollection

/**
 * @property needCollection 用户该天是否需要采集, 只有在需要采集的时候才进行数据记录. 是一个采样开关
 * @property traceId 生成时的毫秒时间戳, 同一天内从 sp 恢复沿用, 上报时作为 trace_id
 * @property endTime 最近一次记录的时间, 用于判断是否为同一天
 * @property random 0-1 的随机数, 与采样率比较决定是否采集
 * */
internal data class TraceInfo(
    private val needCollection: Boolean,
    private var traceId: Long,
    private var endTime: Long,
    private val random: Float
) {
    val isNeedCollectionFlag: Boolean get() = needCollection
    val randomValue: Float get() = random
    val traceIdValue get() = traceId
    val endTimeMillis get() = endTime

    fun setEndTime(endTime: Long) {
        this.endTime = endTime
    }

    fun setTraceId(traceId: Long) {
        this.traceId = traceId
    }

    /**
     * Missing prefs load as -1, so a zero or negative traceId or endTime means no usable stored
     * record.
     */
    fun isValid() = traceId > 0 && endTime > 0
}
