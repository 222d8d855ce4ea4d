package com.sankuai.saas.foundation.push.compat;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import rx.Observable;

/**
 * Hooks the push module calls out to. Report methods return a non-null Observable of whether the
 * report succeeded; the icon methods return drawable resource ids, and the ForL pair applies from
 * Android L on.
 */
public interface IPushHookHandler {

    /**
     * 上报push token
     *
     * @param pushToken Push Token
     * @return 上报推送token成功
     */
    @NonNull
    Observable<Boolean> reportPushToken(@NonNull String pushToken);

    /**
     * 上报Shark UUID
     *
     * @param sharkUuId shark uuid
     * @return 上报shark uuid是否成功
     */
    @NonNull
    Observable<Boolean> reportSharkPushUuid(@NonNull String sharkUuId);

    /**
     * 通知图标
     *
     * @return 通知图标
     */
    @DrawableRes
    int getNotificationIcon();

    /**
     * 通知小图标
     *
     * @return 通知小图标
     */
    @DrawableRes
    int getNotificationSmallIcon();

    /**
     * 通知小图标(>=L)
     *
     * @return 通知小图标(>=L)
     */
    @DrawableRes
    int getNotificationSmallIconForL();

    /**
     * 通知小图标背景色(>=L)
     *
     * @return 通知小图标背景色(>=L)
     */
    @ColorRes
    int getNotificationSmallIconBgColorForL();
}
