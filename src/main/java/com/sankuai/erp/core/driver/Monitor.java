package com.sankuai.erp.core.driver;

/**
 * 连接监控接口
 */
public interface Monitor {

    /**
     * 释放资源
     */
    void release();

    /**
     * 启动状态监控
     */
    void start();

}
