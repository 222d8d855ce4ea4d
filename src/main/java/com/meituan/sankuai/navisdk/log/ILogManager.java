package com.meituan.sankuai.navisdk.log;

import android.content.Context;

import com.meituan.sankuai.navisdk.infrastructure.log.statistic.StatisticEntity;

/***
 * 日志管理Manager Interface，
 * 用于Log的写入和上传
 */
public interface ILogManager {
    /**
     * Levels rise with severity, from DEBUG at 0 to ERROR at 3. LEVEL_NONE sits below them all at
     * -1.
     */
    int LEVEL_NONE =  -1;  //是否输出log
    int LEVEL_DEBUG = 0; //输出log Debug级别
    int LEVEL_INFO = 1;  //输出log Info级别
    int LEVEL_WARN = 2;  //输出log Warn级别
    int LEVEL_ERROR = 3; //输出log Error级别

    /**
     * Log 本地日志写入
     *
     * @param text       写入内容
     * @param level      Log级别
     */
    void writeLog(String text, int level);

    /**
     * Statistic对象转为Log，写入本地日志
     *
     * @param entity         Statistic构建对象
     * @param level          Log级别
     */
    void logStatistic(StatisticEntity entity, int level);

    /**
     * 初始化Log管理Manager
     */
    void init(Context context);

    /**
     * 启动Log管理Manager
     */
    void start();

    /**
     * 停止Log管理Manager
     */
    void stop();
}
