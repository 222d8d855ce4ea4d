package com.sankuai.meituan.keepalive.wrapper;

import com.sankuai.xm.coredata.processor.DataMessageProcessor;
import com.sankuai.xm.login.manager.IConnectionListener;
import com.sankuai.xm.network.setting.EnvType;

/**
 * 云信推送配置
 */
public interface IIMPushConfig {

    /**
     * 云信 appid 常量
     */
    short getAppId();

    /**
     * 云信环境变量
     */
    EnvType getEnvType();

    /**
     * 云信连接监听
     */
    IConnectionListener getConnectionListener();

    /**
     * 云信消息监听
     */
    DataMessageProcessor.IDataMessageListener getDataMessageListener();
}
