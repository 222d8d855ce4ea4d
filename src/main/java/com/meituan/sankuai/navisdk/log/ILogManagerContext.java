package com.meituan.sankuai.navisdk.log;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * LogManager的上下文Interface，各个LogManager被创建时传参，用于获取管理类状态以及共用资源
 */
public interface ILogManagerContext {

    /**
     * 获取Context
     *
     * @return 应用Context
     */
    Context getContext();

    /**
     * 是否进行了Init
     *
     * @return true:已Init, false:未Init
     */
    boolean isInitialized();

    /**
     * 触发Log日志写入
     */
    void flushLog();

    /**
     * 触发Log日志上传
     *
     * @param additionBytes 附加信息
     */
    void uploadLog(@Nullable final byte[] additionBytes);

    /**
     * 写入数据
     * @param text 写入内容
     * @param level Log级别
     */
    void writeLog(final String text, final int level);
}
