/*
 * Holds process-wide device, package, screen and network facts in public static fields, filled by
 * init and read anywhere without an instance. Until init runs, the fields keep Java defaults (null
 * or 0). CommonAgent.initWithHostContext calls init and then sets appName, channelId and appType
 * itself. deviceId is filled lazily by getDeviceId, and describe flattens everything into one log
 * line.
 */
package com.meituan.banma.base.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meituan.banma.base.common.utils.NetUtil;
import com.meituan.banma.base.common.uuid.UUIDProvider;

public class AppInfo {

    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 3;

    public static int appType;

    public static String deviceId;

    public static String deviceType;

    public static String deviceVersion;

    public static String appName;

    public static String channelId;

    public static String brand;

    public static String appVersion;

    public static int appCode;

    // 屏幕短边
    @Deprecated
    public static int screenWidth;

    // 屏幕长边
    @Deprecated
    public static int screenHeight;

    public static float density;

    public static int densityDpi;

    public static float scaledDensity;

    public static int uid;

    public static String netType;

    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 3;

    /**
     * Builds one comma-separated "key=value" line for logs. It reads the deviceId field directly
     * rather than through getDeviceId, so it shows null if nothing has fetched the id yet. It also
     * calls getUUID and getDeviceIdOrUuid, which may create a random UUID as a side effect.
     */
    public static String describe() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(" appType=").append(appType);
        stringBuffer.append(",dId=").append(deviceId);
        stringBuffer.append(",dType=").append(deviceType);
        stringBuffer.append(",dVersion=").append(deviceVersion);
        stringBuffer.append(",channelId=").append(channelId);
        stringBuffer.append(",appName=").append(appName);
        stringBuffer.append(",appVersion=").append(appVersion);
        stringBuffer.append(",appCode=").append(appCode);
        stringBuffer.append(",brand=").append(brand);
        stringBuffer.append(",netType=").append(netType);
        stringBuffer.append(",uid=").append(uid);
        stringBuffer.append(",density=").append(density);
        stringBuffer.append(",densityDpi=").append(densityDpi);
        stringBuffer.append(",scaledDensity=").append(scaledDensity);
        stringBuffer.append(",height=").append(screenHeight);
        stringBuffer.append(",width=").append(screenWidth);

        stringBuffer.append(",getUUID=").append(getUUID());
        stringBuffer.append(",getUUIDNotNull=").append(getDeviceIdOrUuid());
        return stringBuffer.toString();
    }


    // 获取deviceId，为空时重新获取
    public static String getDeviceId() {
        // Fetched once through NetUtil with the application stored by CommonAgent, then cached. An
        // empty result leaves the field empty, so the next call asks again.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = NetUtil.getDeviceId(CommonAgent.getApplication());
        }
        return deviceId;
    }

    /**
     * Never reads deviceId. It returns the UUIDProvider value, or a freshly created random one
     * when that is empty. The random one is not stored, so repeated calls while the provider is
     * empty can return different values.
     */
    public static String getDeviceIdOrUuid() {
        String uuid = getUUID();
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUIDProvider.createRandomUuid();
        }
        return uuid;
    }

    public static void init(Context context) {
        brand = Build.BRAND;
        deviceType = Build.MODEL;
        // SDK level and release are joined by an underscore, e.g. SDK_INT 30 with release "11"
        // gives "30_11".
        deviceVersion = Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE;

        PackageInfo packageInfo = null;
        // Any lookup failure is only printed; the null packageInfo then sets the version name to
        // "" and the code to 0.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (packageInfo != null) {
            appVersion = packageInfo.versionName;
            appCode = packageInfo.versionCode;
        } else {
            appVersion = "";
            appCode = 0;
        }
        netType = String.valueOf(NetUtil.getNetworkTypeName(context));

        initDisplayMetrics(context);
        initUid(context);
    }

    private static void initDisplayMetrics(Context context) {
        if (context == null || context.getResources() == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Short and long edges are stored rather than width and height, so the values stay fixed
        // across rotation: a 2340x1080 landscape metric gives screenWidth 1080 and screenHeight
        // 2340.
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        density = dm.density;
        densityDpi = dm.densityDpi;
        scaledDensity = dm.scaledDensity;
    }

    @SuppressLint("WrongConstant")
    private static void initUid(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 1);
        } catch (Exception e) {
        }
        // -1 marks that the application info could not be read.
        uid = ai == null ? -1 : ai.uid;
    }

    public static String getUUID() {
        return UUIDProvider.getUuid();
    }
}
