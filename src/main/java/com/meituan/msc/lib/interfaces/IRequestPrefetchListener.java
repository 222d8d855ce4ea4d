package com.meituan.msc.lib.interfaces;

import java.util.Map;

/**
 * Both methods get the same four arguments. Each returned map must include OPEN_SEQ so that one
 * prefetch flow can be identified end to end.
 */
public interface IRequestPrefetchListener {
    /**
     * MSC在对应接口发起业务请求时回调此接口通知外部业务所需的参数
     *
     * @param appId    appId
     * @param apiLevel api级别【Lib、Plugin、App】
     * @param apiName  api名称
     * @param jsParams jsApi传递过来参数
     * @return 业务参数
     * headers = {Key:Value, OPEN_SEQ:openSeq}
     * 其中OPEN_SEQ必须传给用户，用来唯一标识一个预热流程
     */
    Map<String, String> getPrefetchParams(String appId, String apiLevel, String apiName, String jsParams);

    /**
     * MSC在对应接口发起业务请求时回调此接口通知外部业务所需的参数
     *
     * @param appId    appId
     * @param apiLevel api级别【Lib、Plugin、App】
     * @param apiName  api名称
     * @param jsParams jsApi传递过来参数
     * @return 业务头部header
     * headers = {Key:Value, OPEN_SEQ:openSeq}
     * 其中OPEN_SEQ必须传给用户，用来唯一标识一个预热流程
     */
    Map<String, String> getPrefetchHeaders(String appId, String apiLevel, String apiName, String jsParams);
}
