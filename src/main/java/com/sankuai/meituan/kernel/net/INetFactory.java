/*
 * Contract for a network factory that hands out Retrofit RawCall and WebSocket factories, along
 * with a monitor service and a helper that appends analysis parameters to a request path. The
 * string constants name the Http implementations and statistics key versions described in their
 * own comments. An implementation is configured through an INetFactoryBuilder, set up by init, and
 * reports readiness through isInitialized.
 */
package com.sankuai.meituan.kernel.net;

import androidx.annotation.NonNull;

import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.WebSocket;

public interface INetFactory {
    /**
     * 默认http实现(Base实现)
     */
    String DEFAULT_OKHTTP = "defaultokhttp";

    /**
     * Http实现:okhttp网络库
     */
    String OKHTTP = "okhttp";


    /**
     * 默认Http实现:NvNetwork实现
     */
    String DEFAULT_NVNETWORK = "defaultnvnetwork";

    /**
     * 设置Http实现：NvNetwork实现
     */
    String NVNETWORK = "nvnetwork";

    /**
     * 设置Http实现：融合OK 和 NV 库
     */
    String OKNV = "oknv";

    /**
     * 设置Http实现：MApi->NvNetwork实现
     */
    String MAPI = "mapi";

    /**
     * 设置Statistics埋点key版本：Key1
     */
    @Deprecated
    String STATISTICS = "statistics";

    /**
     * 设置Statistics埋点key版本：Key2
     */
    @Deprecated
    String UUID = "uuid";

    /**
     * 用于上报 enableCrawlerFilter 参数
     */
    String CRAWLER_FILTER = "Crawler-Filter";

    /**
     * 初始化接口
     */
    void init();

    /**
     * Receives the Application and IAnalyseInfor collected by the builder.
     */
    void configure(INetFactoryBuilder builder);

    RawCall.Factory getRawCallFactory(String key);

    /**
     * 初始化成功的标志位
     */
    boolean isInitialized();

    /**
     * 获取监控服务接口
     */
    IMonitorService getMonitorService();

    /**
     * A WebSocketInjector always reports isAnalyzeHeaderEnabled as false, because that override is
     * final, so WebSocket factories never send the analyze header.
     */
    WebSocket.Factory newWebSocketFactory(@NonNull WebSocketInjector injector);

    /**
     * Builds a fresh factory from the given injector, unlike getRawCallFactory, which selects one
     * by a string key.
     */
    RawCall.Factory newRawCallFactory(@NonNull INetInjector injector);

    /**
     * filter请求的参数
     *
     * @param path 类似 /rest/abtest/getExperimentInfo?age=43
     * @return path和参数上传需要的数据
     */
    String appendAnalyzeParams(String path);
}
