package com.sankuai.saas.foundation.keepalive.compat;

import android.os.Build;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;

/**
 * 常驻服务notify相关配置
 *
 */
public interface IKeepAliveResidentConfig {

    /**
     * 常驻服务通知的大图标
     *
     * @return 返回对应的资源id
     */
    @DrawableRes
    int getNotificationIcon();

    /**
     * 常驻服务通知的小图标
     *
     * @return 返回对应的资源id
     */
    @DrawableRes
    int getNotificationSmallIcon();

    /**
     * 常驻服务通知的小图标,Android 5.0及以上使用
     *
     * @return 返回对应的资源id
     */
    @DrawableRes
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    int getNotificationSmallIconForL();

    /**
     * 常驻服务通知的小图标背景色
     *
     * @return 返回对应的资源id
     */
    @ColorRes
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    int getNotificationSmallIconBgColorForL();
}
