/*
 * A started, not bound, Android service that keeps the app in the foreground with a low-importance
 * "navigating" notification while navigation activities are open. Activities call the static start
 * and stop methods in pairs, and a shared static counter decides which calls reach the system. A
 * call that raises the count from zero to one starts the service, and a call that lowers it to
 * zero stops it. The start records the calling activity's class so that tapping the notification
 * reopens that screen. Both onCreate and onStartCommand (re)post the foreground notification, and
 * isRunning follows these lifecycle steps.
 */
package com.meituan.sankuai.navisdk.place;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

@Keep
public class LocationService extends Service {

    /**
     * Notification ID passed to startForeground. It must be non-zero, because the platform rejects
     * zero for foreground notifications.
     */
    private static final int SERVICE_ID = 2;
    /**
     * The same ID is used both to create the channel and to build the API 26+ notification, so the
     * two must stay equal.
     */
    private static final String CHANNEL_ID = "40";
    /**
     * User-visible name of the notification channel, shown in the system notification settings.
     */
    private static final String CHANNEL_NAME = "后台地图导航";

    /**
     * Set true in onCreate and onStartCommand. Set false in onDestroy and as soon as a stop
     * request is sent, without waiting for the service to be destroyed.
     */
    public static volatile boolean isRunning = false;
    private static final String TAG = "LocationService";

    // Number of activities that have requested the foreground location service
    private static volatile int totalCount = 0;

    /**
     * Class name of the activity whose start call actually started the service. It is used as the
     * notification's tap target. It stays null until the first start and is overwritten on each
     * later real start.
     */
    private static String sActivityName = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound. It is only ever driven through
        // startService and stopService.
        return null;
    }

    /**
     * Builds the foreground notification. Its content intent opens, inside this package, the
     * recorded activity, or a default activity chosen by whether a preset environment exists.
     */
    private Notification buildNotification() {
        Intent notificationIntent = new Intent();
        String defaultClassName;
        if (MtNaviManager.getInstance().getPresetProvider().hasPresetEnv()) {
            defaultClassName = "com.meituan.sankuai.navisdk.place.NaviActivity";
        } else {
            defaultClassName = "com.meituan.sankuai.map.unity.lib.modules.unitymap.UnityMapActivity";
        }
        String activityName = sActivityName != null ? sActivityName : defaultClassName;
        notificationIntent.setClassName(getPackageName(), activityName);
        // FLAG_ACTIVITY_NEW_TASK is needed because the launch comes from a notification, not from
        // an activity context.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent of this kind,
        // so a changed target class takes effect.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification;
        // API 26+ requires a channel ID, and this branch titles the notification with the app's
        // label. Older versions use NotificationCompat without a channel and a fixed title string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(LocationService.getAppName(this))
                    .setContentText("正在导航")
                    .setSmallIcon(getAppIcon(this))
                    .setLargeIcon(getAppBitmap(this))
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(this)
                    .setContentTitle("美团导航")
                    .setContentText("正在导航")
                    .setSmallIcon(getAppIcon(this))
                    .setLargeIcon(getAppBitmap(this))
                    .setContentIntent(pendingIntent)
                    .build();
        }
        return notification;
    }

    /**
     * Never lets the count go below zero, so a stop call without a matching start leaves it at 0.
     * Logging is wrapped so that a logging failure cannot interrupt the stop path.
     */
    private static void decrementActivityCount(@NonNull Activity activity) {
        if (totalCount > 0) {
            totalCount--;
        }
        try {
            LoganProxy.w("Shadow-MtNavi-LocationService decrementActivityCount() called with: activity = [" + activity.getClass().getName() + "], totalCount = " + totalCount, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the launcher icon is not a BitmapDrawable, for example an adaptive icon.
     * That null is then passed to setLargeIcon.
     */
    private Bitmap getAppBitmap(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Drawable drawable = applicationInfo.loadIcon(context.getPackageManager());
            Bitmap bitmap = null;
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package. A NameNotFoundException is rethrown
            // unchecked, and trySendForeground4AndroidO catches it.
            throw new RuntimeException(e);
        }
    }

    private int getAppIcon(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // This is the resource ID of the application icon, used as the notification's small
            // icon.
            return applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getAppName(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Concatenating with the empty string turns the CharSequence label into a String.
            return "" + applicationInfo.loadLabel(context.getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static void incrementActivityCount(@NonNull Activity activity) {
        totalCount++;

        try {
            LoganProxy.w("Shadow-MtNavi-LocationService incrementActivityCount() called with: activity = [" + activity.getClass().getName() + "], totalCount = " + totalCount, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats a null activity the same as one that is finishing or already destroyed.
     */
    public static boolean isDestroy(@Nullable Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * On API 26+ the channel must exist before startForeground. Creating it again with the same ID
     * on later start commands updates the existing channel. Despite the method name,
     * startForeground itself runs on every API level.
     */
    private void startForeground4AndroidO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        startForeground(SERVICE_ID, buildNotification());
    }

    /**
     * Example with two activities: A starts (count 1, service started), B starts (count 2,
     * skipped), A stops (count 1, skipped), B stops (count 0, service stopped). A destroyed
     * activity is skipped before the count changes.
     */
    public static void startNaviForegroundLocationService(Activity activity) {
        if (isDestroy(activity)) {
            LoganProxy.w("Shadow-MtNavi-LocationService startNaviForegroundLocationService() skip with: isDestroy activity = [" + activity + "]", 3);
            return;
        }
        incrementActivityCount(activity);
        if (totalCount > 1) {
            LoganProxy.w("Shadow-MtNavi-LocationService startNaviForegroundLocationService() skip with: totalCount>1：" + totalCount + " activity = [" + activity + "]", 3);

            return;
        }
        LoganProxy.w("Shadow-MtNavi-LocationService startNaviForegroundLocationService() called with: activity = [" + activity + "]", 3);
        try {
            // The class name is stored before startService, so the notification built in onCreate
            // already points at this activity.
            sActivityName = activity.getClass().getName();
            Intent serviceIntent = new Intent(activity, LocationService.class);
            activity.getApplicationContext().startService(serviceIntent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * A null activity is logged and ignored without touching the count. Otherwise the service is
     * stopped only when this call brings the count to zero.
     */
    public static void stopNaviForegroundLocationService(Activity activity) {
        if (activity == null) {
            LoganProxy.w("Shadow-MtNavi-LocationService stopNaviForegroundLocationService() skip with: null activity", 3);
            AppProxy.codeLogE(LocationService.class, "NaviForegroundLocationService", "stopNaviForegroundLocationService() skip with: null activity； totalCount:" + totalCount);
            return;
        }
        decrementActivityCount(activity);
        if (totalCount > 0) {
            LoganProxy.w("Shadow-MtNavi-LocationService stopNaviForegroundLocationService() skip with: totalCount:" + totalCount + " 目前还不能停止前台服务  activity = [" + activity + "]", 3);
            AppProxy.codeLogE(LocationService.class, "NaviForegroundLocationService", "stopNaviForegroundLocationService() skip with: totalCount:" + totalCount);
            return;
        }

        LoganProxy.w("Shadow-MtNavi-LocationService stopNaviForegroundLocationService() called with: activity = [" + activity + "]", 3);
        Intent stopIntent = new Intent(activity, LocationService.class);
        activity.getApplicationContext().stopService(stopIntent);

        isRunning = false;

    }

    /**
     * Catches any Throwable from building the notification or calling startForeground, so service
     * creation does not crash. The message is reported through MtNaviManager instead.
     */
    private void trySendForeground4AndroidO() {
        try {
            startForeground4AndroidO();
        } catch (Throwable e) {
            MtNaviManager.getInstance().tryCatchReport(e.getMessage());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        trySendForeground4AndroidO();
        isRunning = true;
        LoganProxy.w("Shadow-MtNavi-LocationService onCreate() called", 3);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the foreground notification.
        stopForeground(true);
        isRunning = false;

        LoganProxy.w("Shadow-MtNavi-LocationService onDestroy() called", 3);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        trySendForeground4AndroidO();
        isRunning = true;
        LoganProxy.w("Shadow-MtNavi-LocationService" + "onStartCommand() called with: intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]", 3);
        return super.onStartCommand(intent, flags, startId);
    }
}
