package com.sankuai.saas.foundation.share;

/**
 * With a listener, failures for empty input or a missing app are reported on the caller's thread.
 * Later results come from a task posted to HandlerSchedulers.
 */
public interface ShareService {
    /**
     * 注册第三方应用到微信企业版
     *
     * @param appId 第三方应用appId
     * @return true:注册成功 false:注册失败
     */
    boolean registerWXWork(String appId);

    /**
     * 分享小程序到微信企业版
     *
     * @param schema    企业微信的AppId
     * @param agentId   企业应用agentId
     * @param corpId    企业id
     * @param username  分享的目标小程序的原始ID（参见微信公众平台）
     * @param path      分享的小程序的页面路径
     * @param title     标题
     * @param imgUrl    标题封面图的url
     * @param listener  OnShareListener(Optional)
     */
    void shareMiniProgramToWXWork(String schema, String agentId, String corpId, String username,
                                  String path, String title, String imgUrl, OnShareListener listener);

    /**
     * 判断是否安装了企业微信
     */
    boolean isWXWorkAppInstalled();
}
