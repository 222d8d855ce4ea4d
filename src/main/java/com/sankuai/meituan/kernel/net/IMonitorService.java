package com.sankuai.meituan.kernel.net;

import java.util.List;

/**
 * 监控服务接口
 */
public interface IMonitorService {

    /**
     * 上报请求
     *
     * @param startTime     Start startTime.
     * @param path          Api request path.
     * @param responseCode  Api response code.
     * @param exceptionCode Api exception code.
     * @param linkedCode    cronet error code.
     * @param elapseTime    Api elapse time.
     * @param send          Api data send length.
     * @param receive       Api data receive length.
     * @param ip            Remote host.
     * @param protocol      protocol
     * @param networkType   networkType
     */
    void reportRequest(long startTime, String path, int responseCode, int exceptionCode, int linkedCode,
                       int elapseTime, int send, int receive, String ip, String protocol,
                       int networkType);

    /**
     * 上报DNS。
     */
    void uploadDNS(String path, List<String> table);
}
