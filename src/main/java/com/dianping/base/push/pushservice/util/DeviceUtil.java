/*
 * Detects when the stored install identity no longer matches the device and then clears the saved
 * push token. checkDeviceMigration first runs initMigrationSwitch, which registers a Horn callback
 * in the main process only and loads the saved switch into migrationEnabled. Then, only in the
 * main process, verifyDeviceMigration compares the saved install time and Android ID with the
 * current ones. Current values are cached in the static Cache fields for the life of the process.
 */
package com.dianping.base.push.pushservice.util;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.Log;
import com.dianping.base.push.pushservice.ProcessSafePreferences;
import com.dianping.base.push.pushservice.Push;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.privacy.interfaces.MtTelephonyManager;
import com.meituan.android.privacy.interfaces.Privacy;

import java.util.Locale;

import org.json.JSONObject;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    private static final String FIRST_INSTALL_TIME_KEY = "local_firstinstalltime";
    private static final String ANDROID_ID_KEY = "local_android_id";

    private static final String MIGRATION_SWITCH_KEY = "device_migration_switch";

    /**
     * Set only from preferences in initMigrationSwitch, so a value the Horn callback saves takes
     * effect the next time initMigrationSwitch runs.
     */
    private static boolean migrationEnabled = false;

    /**
     * Process-wide cache in which -1 and the empty string both mean the value has not been read
     * yet.
     */
    public static class Cache {
        public static long firstInstallTime = -1;
        public static String androidId = "";
    }

    public static String getAndroidId(Context context) {
        // Queried only while the cache is empty, so an empty or null ID from the telephony manager
        // leaves it empty and the lookup repeats on the next call.
        if (TextUtils.isEmpty(Cache.androidId) && context != null) {
            MtTelephonyManager telephonyManager = Privacy.createTelephonyManager(context, "com.dianping.android.sdk:push");
            Cache.androidId = telephonyManager == null ? "" : telephonyManager.getAndroidId();
        }
        return Cache.androidId;
    }

    public static long getFirstInstallTime(Context context) {
        // If the lookup throws, the cache stays -1 and -1 is returned, so later calls try again.
        if (Cache.firstInstallTime == -1 && context != null) {
            try {
                Cache.firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384).firstInstallTime;
            } catch (Throwable throwable) {
                Log.debug(TAG, "getFirstInstallTime error : " + throwable.getMessage());
            }
        }
        return Cache.firstInstallTime;
    }

    private static void verifyDeviceMigration(Context context) {
        try {
            Log.debug(TAG, "verifyDeviceMigration 开关状态: " + migrationEnabled);
            if (migrationEnabled) {
                long localFirstInstallTime = ProcessSafePreferences.getInstance(context).getLong(FIRST_INSTALL_TIME_KEY, -1);
                String localAndroidId = ProcessSafePreferences.getInstance(context).getString(ANDROID_ID_KEY, "");

                long firstInstallTime = getFirstInstallTime(context);
                String androidId = getAndroidId(context);

                // Both values must differ to count as a migration. On a first run the saved -1 and
                // empty ID differ from a real install time and ID, so it triggers. A reinstall
                // that keeps the same Android ID, or an ID that could not be read, does not
                // trigger.
                if (localFirstInstallTime != firstInstallTime && !TextUtils.equals(localAndroidId, androidId)) {
                    ProcessSafePreferences.getInstance(context).putLong(FIRST_INSTALL_TIME_KEY, firstInstallTime);
                    ProcessSafePreferences.getInstance(context).putString(ANDROID_ID_KEY, androidId);
                    // The new baseline is saved alongside the cleared token, so the next check
                    // finds a match and does not clear it again.
                    ProcessSafePreferences.getInstance(context).putString("pushToken", "");

                    Log.debug(TAG, String.format(Locale.getDefault(), "首次安装或识别到设备迁移： localFirstInstallTime=%s，localAndroidId=%s，firstInstallTime=%s, androidID=%s", localFirstInstallTime, localAndroidId, firstInstallTime, androidId));
                } else {
                    Log.debug(TAG, String.format(Locale.getDefault(), "非识别到设备迁移： localFirstInstallTime=%s，localAndroidId=%s，firstInstallTime=%s, androidID=%s", localFirstInstallTime, localAndroidId, firstInstallTime, androidId));
                }
            }
        } catch (Exception e) {

        }
    }

    public static void initMigrationSwitch(final Context context) {
        // Only the main process registers for remote updates, but every process reads the saved
        // switch below.
        if (Push.isMainProcess(context)) {
            Horn.register(MIGRATION_SWITCH_KEY, new HornCallback() {
                @Override
                public void onChanged(boolean enabled, String result) {
                    Log.debug(TAG, "Horn onChanged " + result);
                    // A disabled or empty Horn result leaves the saved switch unchanged.
                    if (enabled && !TextUtils.isEmpty(result)) {
                        updateMigrationSwitch(context, result);
                    }
                }
            });
        }

        try {
            migrationEnabled = ProcessSafePreferences.getInstance(context).getBoolean("device_migration_enabled", false);
            Log.debug(TAG, "migrationEnabled: " + migrationEnabled);
        } catch (Exception e) {
            Log.error(TAG, e.toString());
        }
    }

    public static void checkDeviceMigration(Context context) {
        initMigrationSwitch(context);
        if (Push.isMainProcess(context)) {
            verifyDeviceMigration(context);
        }
    }

    private static void updateMigrationSwitch(Context context, String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A missing enable field saves false. JSON that cannot be parsed is logged and saves
            // nothing.
            boolean enabled = json.optBoolean("enable", false);
            Log.debug(TAG, "push migration horn enabled: " + enabled);
            ProcessSafePreferences.getInstance(context).putBoolean("device_migration_enabled", enabled);
        } catch (Exception e) {
            Log.error(TAG, e.toString());
        }
    }
}
