package com.sankuai.saas.foundation.push;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.push.callback.SharkPushCallback;
import com.sankuai.saas.framework.service.annotation.DefBoolean;

/**
 * In SharkPushServiceImpl a cmd keeps its subscription while at least one callback for it remains.
 */
public interface SharkPushService {

  /**
   * 重启 shark 推送
   */
  void restartSharkPush();

  /**
   * 订阅 shark 推送 Cmd
   *
   * @param cmd 推送 cmd
   * @param pushCallback 推送消息回调（从子线程回调）
   */
  void subscribe(@NonNull String cmd, @NonNull SharkPushCallback pushCallback);

  /**
   * 取消订阅 shark 推送 Cmd
   *
   * @param cmd 推送 cmd
   * @param pushCallback 推送消息回调
   */
  void unsubscribe(@NonNull String cmd, @NonNull SharkPushCallback pushCallback);

  /**
   * 取消当前 cmd 下所有回调
   *
   * @param cmd 推送 cmd
   */
  void unsubscribe(@NonNull String cmd);

  /**
   * 取消所有 shark 推送
   */
  void unsubscribeAll();

  /**
   * 获取 shark 推送连接状态
   */
  @DefBoolean
  boolean isConnected();

  /**
   * 上报设备 shark push token
   */
  void reportSharkPushUuid(boolean forceReport);
}
