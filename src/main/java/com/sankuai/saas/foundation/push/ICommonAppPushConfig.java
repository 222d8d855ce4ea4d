/*
 * Supplies the drawable and color resource ids used as icons when push messages are shown as
 * notifications.
 */
package com.sankuai.saas.foundation.push;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

/**
 * 推送消息通知相关的icon配置
 */
public interface ICommonAppPushConfig {

  //集团推送 默认icon
  @DrawableRes
  int getNotificationIcon();

  //自定义推送 默认icon
  @DrawableRes
  int getNotificationSmallIcon();

  @DrawableRes
  int getNotificationSmallIconForL();

  @ColorRes
  int getNotificationSmallIconBgColorForL();
}
