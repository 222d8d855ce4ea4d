package com.sankuai.saas.foundation.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.push.model.PushMessage;
import com.sankuai.saas.framework.service.annotation.DefInt;

/**
 * PushActivator registers PushServiceImpl as this service.
 */
public interface PushService {

  /**
   * Task names passed to the init tasks that PushActivator hands to Aurora.
   */
  String PUSH_INIT_TASK_NAME = "PUSH_INIT_TASK";
  String SHARK_PUSH_INIT_TASK_NAME = "SHARK_PUSH_INIT_TASK";

  /**
   * 重启 DP 天网推送
   */
  void restartNotificationPush();

  /**
   * 上报点击自定义推送消息的日志
   *
   * @param msg 原始推送消息
   */
  void traceNotificationClicked(@NonNull String msg);

  /**
   * 上报点击自定义推送消息的日志
   *
   * @param message 推送消息
   */
  void traceNotificationClicked(@NonNull PushMessage message);

  /**
   * 获取当前用户设备的推送 token
   */
  @Nullable
  String getPushToken();

  /**
   * 获取当前用户推送服务状态
   */
  @DefInt(3)
  int getStatus();

  /**
   * 上报设备 push token
   */
  void reportPushToken(boolean forceReport);
}
