package com.sankuai.saas.foundation.boot.gray;

import rx.Observable;

/**
 * 灰度流程策略接口。
 * <p>定义 RN 模块从生命周期事件到灰度判断的各环节所需实现的接口，
 * 通过工厂类 GrayFlowStrategyFactory 根据 Horn 开关选择新版（LitesetGrayFlowStrategy）或旧版
 * （LegacyGrayFlowStrategy）实现，
 * 业务代码仅依赖此接口即可切换灰度机制。
 */
public interface GrayFlowStrategy {

  /**
   * 启动灰度定时轮询。
   */
  void startPoll();

  /**
   * 停止灰度定时轮询。
   */
  void stopPoll();

  /**
   * 获取灰度策略远程接口地址。
   *
   * @return 灰度策略接口地址
   */
  String getApiUrl();

  /**
   * 判断是否启用精确版本灰度。
   *
   * @return 启用返回 true，否则返回 false
   */
  boolean isExactVersionEnabled();

  /**
   * 处理 Pike 推送消息事件。
   */
  void onPikeMessage();

  /**
   * 处理用户登录事件。
   */
  void onLogin();

  /**
   * 处理用户登出事件。
   */
  void onLogout();

  /**
   * 处理应用切至前台事件。
   */
  void onForeground();

  /**
   * 处理门店切换事件。
   *
   * @param event 门店切换事件
   */
  void onStoreChanged(StoreChangedEvent event);

  /**
   * 获取灰度判断所需的门店参数。
   *
   * @return 门店参数字符串
   */
  String getDivaStoresParam();

  /**
   * 获取灰度 Header 值。
   *
   * @return Header 值
   */
  String getGrayHeaderValue();

  /**
   * 获取灰度策略。
   *
   * @return 灰度策略接口响应字符串的 Observable
   */
  Observable<String> fetchGrayStrategy();
}
