/*
 * Foreground service that keeps the process resident with an ongoing notification whose title and
 * text follow the push connection and the device idle state. onCreate resolves the notification id
 * and channel, creates the channel, then posts the notification. Each onStartCommand repeats the
 * update, so a restart refreshes the text. HornService keys switch the tap intent, the large icon,
 * keeping the notification after destroy, and logo recycling. The decoded logo bitmap is shared
 * between notification builds and onDestroy.
 */
package com.sankuai.saas.foundation.keepalive.component;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.ui.DrawableUtils;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.keepalive.compat.IKeepAliveResidentConfig;
import com.sankuai.saas.foundation.keepalive.manager.IdleManager;
import com.sankuai.saas.foundation.keepalive.model.NotificationChannelConfig;
import com.sankuai.saas.foundation.keepalive.utils.NotificationUtils;
import com.sankuai.saas.foundation.keepalive.utils.ResidentUtils;
import com.sankuai.saas.foundation.push.SharkPushService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.UriBuilder;

public class ResidentService extends Service {
    /**
     * Cached large icon, filled by decodeNotificationIcon and cleared in onDestroy only when
     * recycling is enabled.
     */
    private Bitmap logo;
    private int notificationId;
    /**
     * Set in onCreate; setForegroundInternal reads its id and visibility, so no notification can
     * be built before onCreate has run.
     */
    private NotificationChannelConfig notificationConfig;

    public ResidentService() {
    }

    /**
     * Decodes only on the first call; later calls return the cached bitmap even if resId differs,
     * until onDestroy clears it.
     */
    private Bitmap decodeNotificationIcon(@DrawableRes int resId) {
        if (logo == null) {
            logo = DrawableUtils.decodeBitmap(resId);
        }
        return logo;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service that cannot be bound.
        return null;
    }

    private void updateForegroundNotification(boolean killingApp) {
        // 根据推送连接状态和设备闲置状态更新前台通知的文本
        try {
            boolean idle = IdleManager.getInstance().isFuzzyIdle();
            SharkPushService pushService = BundlePlatform.getService(SharkPushService.class);
            // Passes 0 when the push channel is connected and 2 otherwise; killingApp selects the
            // text used on the destroy path. If either string is empty nothing is posted, so the
            // previous notification stays.
            Pair<String, String> title = ResidentUtils.getMatchedNotification(pushService.isConnected() ? 0 : 2, idle, killingApp);
            if (!TextUtils.isEmpty(title.first) && !TextUtils.isEmpty(title.second)) {
                setForegroundInternal(title.first, title.second);
            }
        } catch (Exception e) {
            // Any exception is logged and reported so that a failure here does not crash onCreate,
            // onStartCommand or onDestroy.
            SaLogger.errorWithThrowable("ResidentService", "setForeground exception", e);
            CodeLogger.reportNormalContent("启动前台服务ResidentService异常");
        }
    }

    private void setForegroundInternal(@NonNull String title, @NonNull String content) {
        Context context = SaContext.getContext();
        HornService hornService = BundlePlatform.getService(HornService.class);
        String residentAction = hornService.getString("keepalive_resident_action", "android.intent.action.VIEW");

        String residentUri = hornService.getString("keepalive_resident_uri", UriBuilder.parse("outside/push").addQuery("target", "app/emptyAction").build());
        // The tap intent is built only if the action or the URI is non-empty; if both are
        // configured empty, the notification has no content intent.
        PendingIntent resultPendingIntent = null;
        if (!TextUtils.isEmpty(residentAction) || !TextUtils.isEmpty(residentUri)) {
            Intent action = new Intent();
            if (!TextUtils.isEmpty(residentAction)) {
                action.setAction(residentAction);
            }
            if (!TextUtils.isEmpty(residentUri)) {
                action.setData(Uri.parse(residentUri));
            }

            // notificationId doubles as the request code, and FLAG_UPDATE_CURRENT reuses a
            // matching PendingIntent and refreshes its extras.
            resultPendingIntent = PendingIntent.getActivity(SaContext.getContext(), notificationId, action, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationConfig.getId()).setContentTitle(title)
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        // The application icon with a white accent is the fallback, used only when
        // ResidentUtils.CONFIG is null.
        int notificationSmallIcon = context.getApplicationInfo().icon;
        IKeepAliveResidentConfig config = ResidentUtils.CONFIG;
        if (config != null) {
            // The color resource id from the config is resolved to an actual color value here.
            builder.setSmallIcon(config.getNotificationSmallIconForL()).setColor(context.getResources()
                    .getColor(config.getNotificationSmallIconBgColorForL()));
        } else {
            builder.setSmallIcon(notificationSmallIcon).setColor(Color.WHITE);
        }

        // The large icon is on by default but exists only through the config; a null decoded
        // bitmap leaves it out.
        if (BundlePlatform.getService(HornService.class).getBoolean("keepalive_resident_show_largeIcon", true)) {
            if (config != null) {
                Bitmap largeIcon = decodeNotificationIcon(config.getNotificationIcon());
                if (largeIcon != null) {
                    builder.setLargeIcon(largeIcon);
                }
            }
        }

        // A visibility of -1000 skips setVisibility and leaves the builder default.
        if (notificationConfig.getVisibility() != -1000) {
            builder.setVisibility(notificationConfig.getVisibility());
        }

        if (resultPendingIntent != null) {
            builder.setContentIntent(resultPendingIntent);
        }
        // Reusing the same notificationId makes each call replace the shown notification instead
        // of adding another.
        startForeground(notificationId, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateForegroundNotification(false);
        // START_STICKY asks the system to recreate the service after it is killed; recreation runs
        // onCreate and onStartCommand again, which reposts the notification.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Id and channel must be set before the first update, because setForegroundInternal reads
        // both.
        notificationId = ResidentUtils.getResidentServiceNotificationId();
        notificationConfig = ResidentUtils.getNotificationChannelConfig();
        NotificationUtils.createNotificationChannel(notificationConfig);
        updateForegroundNotification(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With keepalive_resident_keep_notification on, the notification is rebuilt with the
        // killing-app text and detached through stopForeground(false), so it stays visible.
        // Otherwise it is removed together with the service.
        if (BundlePlatform.getService(HornService.class).getBoolean("keepalive_resident_keep_notification", false)) {
            updateForegroundNotification(true);
            stopForeground(false);
        } else {
            stopForeground(true);
        }
        boolean recycle = BundlePlatform.getService(HornService.class).getBoolean("keepalive_resident_recycle_logo", false);
        // Recycling is opt-in; logo is nulled in finally, so a later decode starts fresh even if
        // recycle throws.
        if (recycle) {
            if (logo != null) {
                try {
                    logo.recycle();
                } catch (Exception e) {
                    SaLogger.debugWithThrowable("keepalive", "recycle resident logo fail", e);
                } finally {
                    logo = null;
                }
            }
        }
    }
}
