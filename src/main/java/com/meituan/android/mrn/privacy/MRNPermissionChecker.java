/*
 * Routes permission checks and requests from MRN callers to the privacy permission guard. Names
 * that contain "android.permission" are first translated by mapPermission into the guard's own
 * permission names, and any other name is passed through unchanged as a privacy permission. On the
 * translated path, the async check and the request wrap the callback so the caller is told the
 * name it asked for, not the translated one. The synchronous helpers all reduce to
 * checkPermission2 and read its integer code: a positive code counts as granted, and -7 selects
 * the denied branch.
 */
package com.meituan.android.mrn.privacy;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.common.logging.FLog;
import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.Privacy;

/**
 * Holds only static methods and the nested constant holder and keeps no state; each call asks
 * Privacy.createPermissionGuard() for a guard instead of keeping one.
 */
public class MRNPermissionChecker {
    /**
     * 检查权限
     *
     * @param context    当前环境
     * @param permission 权限名称
     * @return 检查结果
     */
    public static int checkPermission2(@NonNull Context context, @NonNull String permission, String bizId) {
        // The third argument is forwarded to the guard as it is; every caller in this class passes
        // its pageInfoKey here. Example: "android.permission.CAMERA" is checked as "Camera", while
        // a name without the android prefix, such as "Camera" itself, goes to the guard unchanged.
        if (isAndroidPermission(permission)) {//兼容Android系统权限
            // mapPermission is reached only with a non-null name, because isAndroidPermission
            // returns false for null; the switch inside it would throw on null.
            return Privacy.createPermissionGuard().checkPermission(context, mapPermission(permission), bizId);
        } else {//兼容隐私权限
            return Privacy.createPermissionGuard().checkPermission(context, permission, bizId);
        }
    }

    /**
     * 检查权限
     *
     * @param context    当前Activity
     * @param permission 权限名称
     * @param pageInfoKey 页面信息
     * @param listener  结果监听
     */
    public static void checkPermissionAsync2(@NonNull final Context context, @NonNull final String permission, String pageInfoKey,
                                             IPermissionCallback listener) {
        if (isAndroidPermission(permission)) {//兼容Android系统权限
            // The guard reports the translated name, for example "Locate.once" for
            // ACCESS_FINE_LOCATION; the wrapper drops that name and reports the captured original
            // permission with the guard's result, so callers can match results against the name
            // they passed.
            IPermissionCallback innerListener = new IPermissionCallback() {
                @Override
                public void onResult(String privacyPermission, int result) {//重新封装，兼容返回原始权限
                    // A null listener is tolerated on this path: the guard still runs the check,
                    // and the result is discarded.
                    if (listener != null) {
                        listener.onResult(permission, result);
                    }
                }
            };
            Privacy.createPermissionGuard().checkPermissionAsync(context, mapPermission(permission), pageInfoKey, innerListener);
        } else {//兼容隐私权限
            // On the pass-through path the caller's listener goes to the guard directly, so it
            // receives whatever name the guard reports, and this class makes no null check.
            Privacy.createPermissionGuard().checkPermissionAsync(context, permission, pageInfoKey, listener);
        }
    }

    /**
     * Chooses between two caller-supplied rationale texts by the current check code. Only code -7
     * yields rationaleStatusDenied; every other code, granted ones included, yields
     * rationaleStatusDefault. Both branches log the choice and the code at error level under the
     * same tag.
     */
    public static String getRationale(@NonNull final Context context, @NonNull final String permission, String pageInfoKey,
                                      String rationaleStatusDenied, String rationaleStatusDefault) {
        // Runs a synchronous check on every call; pageInfoKey goes where checkPermission2 takes
        // its third argument.
        int checkResult = checkPermission2(context, permission, pageInfoKey);
        String rationale;
        if (checkResult == -7) {
            rationale = rationaleStatusDenied;
            FLog.e("[MRNPermissionChecker@shouldShowRequestPermissionRationale]", "permission: " + permission + " " + rationale + "," + "code: " + checkResult);
        } else {
            rationale = rationaleStatusDefault;
            FLog.e("[MRNPermissionChecker@shouldShowRequestPermissionRationale]", "permission: " + permission + " " + rationale + "," + "code: " + checkResult);
        }
        return rationale;
    }

    /**
     * 申请权限
     *
     * @param activity    当前Activity
     * @param permission 权限名称
     * @param pageInfoKey 页面信息
     * @param listener  结果监听
     */
    public static void requestPermission2(@NonNull final Activity activity, final String permission, String pageInfoKey, IPermissionCallback listener) {
        // Mirrors checkPermissionAsync2: android names are translated and the callback is wrapped,
        // while other names and the listener go to the guard unchanged. Here permission is not
        // marked @NonNull, but a null name takes the pass-through branch because
        // isAndroidPermission rejects it.
        if (isAndroidPermission(permission)) {
            String actualPermission = mapPermission(permission);//权限转换
            IPermissionCallback innerListener = new IPermissionCallback() {
                @Override
                public void onResult(String privacyPermission, int result) {
                    if (listener != null) {//转换成原始权限
                        listener.onResult(permission, result);
                    }
                }
            };
            Privacy.createPermissionGuard().requestPermission(activity, actualPermission, pageInfoKey, innerListener);
        } else {
            Privacy.createPermissionGuard().requestPermission(activity, permission, pageInfoKey, listener);
        }
    }

    /**
     * 是否有权限
     *
     * @param context    当前Activity
     * @param permission 要检查的权限
     * @return 是否有权限
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission, String pageInfoKey) {
        // Granted means a strictly positive code; 0 and every negative code, -7 included, give
        // false. This is the same rule as isGranted.
        return checkPermission2(context, permission, pageInfoKey) > 0;
    }

    /**
     * 返回权限检查code
     *
     * @param context    当前Activity
     * @param permission 要检查的权限
     * @return 权限检查code
     */
    public static int getPermissionCode(@NonNull Context context, @NonNull String permission, String pageInfoKey) {
        // Returns the raw code so callers can tell apart the non-granted states that hasPermission
        // collapses to false.
        return checkPermission2(context, permission, pageInfoKey);
    }

    /**
     * This is a substring test, not a prefix test: any name containing "android.permission"
     * anywhere goes through mapPermission, so a name missing from the PERMISSIONS table is
     * translated by the default branch rather than passed through.
     */
    private static boolean isAndroidPermission(String permission) {
        return permission != null && permission.contains("android.permission");
    }

    /**
     * Applies to codes from getPermissionCode or from callback results; any code above zero counts
     * as granted.
     */
    public static boolean isGranted(int result) {
        return result > 0;
    }

    /**
     * Translates the Android names in PERMISSIONS into guard names. Several Android names can
     * share one guard name: fine and coarse location both become "Locate.once", so the guard
     * cannot tell them apart. BODY_SENSORS maps to the literal "NotImplement".
     */
    private static String mapPermission(String com_android_permission) {
        switch (com_android_permission) {
            case MRNPermissionChecker.PERMISSIONS.READ_CALENDAR:
                return "Calendar.read";
            case MRNPermissionChecker.PERMISSIONS.WRITE_CALENDAR:
                return "Calendar.write";
            case MRNPermissionChecker.PERMISSIONS.CAMERA:
                return "Camera";
            case MRNPermissionChecker.PERMISSIONS.READ_CONTACTS:
                return "Contacts.read";
            case MRNPermissionChecker.PERMISSIONS.WRITE_CONTACTS:
                return "Contacts.write";
            case MRNPermissionChecker.PERMISSIONS.ACCESS_FINE_LOCATION:
            case MRNPermissionChecker.PERMISSIONS.ACCESS_COARSE_LOCATION:
                return "Locate.once";
            case MRNPermissionChecker.PERMISSIONS.ACCESS_BACKGROUND_LOCATION:
                return "Locate.continuous";
            case MRNPermissionChecker.PERMISSIONS.RECORD_AUDIO:
                return "Microphone";
            case MRNPermissionChecker.PERMISSIONS.READ_PHONE_STATE:
                return "Phone.read";
            case MRNPermissionChecker.PERMISSIONS.CALL_PHONE:
                return "Phone.call";
            case MRNPermissionChecker.PERMISSIONS.BODY_SENSORS:
                return "NotImplement";
            case MRNPermissionChecker.PERMISSIONS.READ_EXTERNAL_STORAGE:
                return "Storage.read";
            case MRNPermissionChecker.PERMISSIONS.WRITE_EXTERNAL_STORAGE:
                return "Storage.write";
            case MRNPermissionChecker.PERMISSIONS.BLUETOOTH:
                return "BlueTooth";
            case MRNPermissionChecker.PERMISSIONS.BLUETOOTH_ADMIN:
                return "BlueTooth.admin";
            case MRNPermissionChecker.PERMISSIONS.BLUETOOTH_ADVERTISE:
                return "BlueTooth.advertise";
            case MRNPermissionChecker.PERMISSIONS.BLUETOOTH_CONNECT:
                return "BlueTooth.connect";
            case MRNPermissionChecker.PERMISSIONS.BLUETOOTH_SCAN:
                return "BlueTooth.scan";
            case MRNPermissionChecker.PERMISSIONS.ACCESS_MEDIA_LOCATION:
                return "Media.Location";
            // Any other name containing "android.permission" lands here, and this branch's value
            // is what the guard then receives.
            default:
                return "";
        }
    }

    /**
     * True only for code -7. Other non-positive codes return false both here and from
     * hasPermission, so false here does not imply granted.
     */
    public static boolean isPermissionDenied(@NonNull Context context, @NonNull String permission, String pageInfoKey) {
        return checkPermission2(context, permission, pageInfoKey) == -7;
    }

    /**
     * The values are switch labels in mapPermission, so they must stay compile-time constants.
     * Each contains "android.permission", which is what sends them down the translating path; a
     * constant added without a matching case falls to the default branch.
     */
    public static class PERMISSIONS {
        /**
         * 读日历
         */
        public static final String READ_CALENDAR = "android.permission.READ_CALENDAR";
        /**
         * 写日历
         */
        public static final String WRITE_CALENDAR = "android.permission.WRITE_CALENDAR";
        /**
         * 使用相机
         */
        public static final String CAMERA = "android.permission.CAMERA";
        /**
         * 读取联系人
         */
        public static final String READ_CONTACTS = "android.permission.READ_CONTACTS";
        /**
         * 写入联系人
         */
        public static final String WRITE_CONTACTS = "android.permission.WRITE_CONTACTS";
        /**
         * 获取GPS定位
         */
        public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
        /**
         * 获取AGPS定位
         */
        public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
        /**
         * 后台获取GPS/AGPS定位
         */
        public static final String ACCESS_BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION";
        /**
         * 录音
         */
        public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
        /**
         * 读取手机状态和身份
         */
        public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
        /**
         * 拨打电话
         */
        public static final String CALL_PHONE = "android.permission.CALL_PHONE";
        /**
         * 传感器
         */
        public static final String BODY_SENSORS = "android.permission.BODY_SENSORS";
        /**
         * 读取外部储存
         */
        public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
        /**
         * 写入外部储存
         */
        public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
        /**
         * 蓝牙
         */
        public static final String BLUETOOTH = "android.permission.BLUETOOTH";
        /**
         * 蓝牙
         */
        public static final String BLUETOOTH_ADVERTISE = "android.permission.BLUETOOTH_ADVERTISE";
        /**
         * 蓝牙
         */
        public static final String BLUETOOTH_ADMIN = "android.permission.BLUETOOTH_ADMIN";
        /**
         * 蓝牙
         */
        public static final String BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT";
        /**
         * 蓝牙
         */
        public static final String BLUETOOTH_SCAN = "android.permission.BLUETOOTH_SCAN";

        /**
         * 访问媒体文件的地理信息
         */
        public static final String ACCESS_MEDIA_LOCATION = "android.permission.ACCESS_MEDIA_LOCATION";
    }
}
