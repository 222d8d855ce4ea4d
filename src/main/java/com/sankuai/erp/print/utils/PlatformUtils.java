/*
 * Answers device and platform questions for the print code: whether the hardware is one of several
 * named POS models, which process and application context the code runs in, and what system
 * properties hold. Hidden Android APIs (ActivityThread, SystemProperties) are reached by
 * reflection. Failures there are logged or printed and turned into a null or default result
 * instead of an exception. Each model check is an independent string comparison. isKnownModel
 * joins them over Build.MODEL, and isMtDevice also consults the ro.cashbox.api property through
 * getCashBoxApi. makeFileWorldWritable is the only method here that runs a root shell.
 */
package com.sankuai.erp.print.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.hardware.usb.UsbDevice;
import android.os.Build;

import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.driver.serial.SerialDevice;
import com.sankuai.erp.print.driver.serial.SerialUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class PlatformUtils {

    private static final Logger logger = LoggerFactory.getLogger("PlatformUtils");

    /**
     * Opens a root shell and asks it to chmod 777 the file. Returns true only if the shell exits
     * with status 0 and this process can then both read and write the file; a null file, any
     * exception or a nonzero exit gives false.
     */
    public static boolean makeFileWorldWritable(File file) {
        if (file == null) {
            return false;
        }
        Process process = null;
        try {
            // The command is fed to su's stdin rather than passed as arguments, so closing the
            // stream ends the script after the trailing exit.
            process = Runtime.getRuntime().exec("/system/bin/su");
            // 路径以单引号包裹，避免被 shell 解析
            String quotedPath = "'" + file.getAbsolutePath().replace("'", "'\\''") + "'";
            // With the quoting above, a path /data/a'b is sent as '/data/a'\''b'. The final exit
            // makes su terminate so that waitFor can return.
            String cmd = "chmod 777 " + quotedPath + "\n" + "exit" + "\n";
            process.getOutputStream().write(cmd.getBytes());
            process.getOutputStream().close();

            // waitFor blocks until su exits. The canRead/canWrite checks confirm that the change
            // applies to this process, not only that the shell reported success.
            if ((process.waitFor() == 0) && (file.canRead()) && (file.canWrite())) {
                return true;
            }
        } catch (Exception ex) {
            logger.error("SerialPort", ex);
        } finally {
            if (process != null) {
                // destroy runs on every path, including after an exception while writing the
                // command.
                process.destroy();
            }
        }

        return false;
    }

    /**
     * Gets the Application by calling ActivityThread.currentActivityThread() and then
     * getApplication() on it, both by reflection. Returns null if reflection fails or no
     * application comes back; otherwise returns the application context.
     */
    public static Context getAndroidContext() {
        Application application = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            application = (Application) activityThread.getMethod("getApplication").invoke(thread);
        } catch (Exception ex) {
            logger.error("getAndroidContext exception", ex);
        }

        return application == null ? null : application.getApplicationContext();
    }

    /**
     * Reads the ro.cashbox.api property through SystemProperties.get(String). A null or empty
     * value, or any reflection failure, yields the literal "other", which isMtDevice treats as no
     * value.
     */
    private static String getCashBoxApi() {
        String brandFlag = "other";
        try {
            Class<?> SystemClass = Class.forName("android.os.SystemProperties");
            Method get = SystemClass.getMethod("get", String.class);
            brandFlag = (String) get.invoke(SystemClass, "ro.cashbox.api");
            if (brandFlag == null) {
                return "other";
            }

            if (StringUtil.isEmpty(brandFlag)) {
                return "other";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return brandFlag;
    }

    /**
     * Finds this process's name by matching Process.myPid() against the running-app list. A null
     * context gives an empty string. A missing ActivityManager, a null list or no matching pid
     * falls back to the package name.
     */
    public static String getProcessName(Context paramContext) {
        if (paramContext == null) {
            return "";
        } else {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) paramContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (mActivityManager == null) {
                return paramContext.getPackageName();
            } else {
                List<ActivityManager.RunningAppProcessInfo> runningApps = mActivityManager.getRunningAppProcesses();
                if (runningApps == null) {
                    return paramContext.getPackageName();
                } else {
                    Iterator iterator = runningApps.iterator();

                    while (iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo appInfo = (ActivityManager.RunningAppProcessInfo) iterator.next();
                        if (appInfo.pid == pid) {
                            return appInfo.processName;
                        }
                    }

                    return paramContext.getPackageName();
                }
            }
        }
    }

    /**
     * Calls SystemProperties.get(name, def) by reflection, so an unset property yields def. If
     * reflection itself fails, the result is null rather than def, so callers must handle both.
     */
    public static String getSystemProperty(String propName, String def) {
        String result = null;
        try {
            Class<?> SystemPropertiesProxy = Class.forName("android.os.SystemProperties");
            Method get = SystemPropertiesProxy.getMethod("get", String.class, String.class);
            result = (String) get.invoke(null, propName, def);
        } catch (Exception ex) {
            logger.error("getSystemProperty exception", ex);
        }

        return result;
    }

    @Deprecated
    public static boolean isK9Model() {
        return CommonUtils.isEqualNullSafe(Build.MODEL, "K9") || MtPosConfigUtils.hasServiceClass();
    }


    public static boolean isDeliDevice(String model) {
        // The brand test reads Build.BRAND directly and ignores the model argument, so on a
        // Deli-branded device this returns true for any model passed in.
        return CommonUtils.isEqualNullSafe(Build.BRAND, "Deli") ||
                CommonUtils.isEqualNullSafe(model, "DCS-S1") ||
                CommonUtils.isEqualNullSafe(model, "DCS-26D") ||
                CommonUtils.isEqualNullSafe(model, "DCS-26S");

    }

    public static boolean isAecrDevice(String model) {
        return CommonUtils.isEqualNullSafe(model, "AECR C9") ||
                CommonUtils.isEqualNullSafe(model, "AECR C5 PRO") ||
                CommonUtils.isEqualNullSafe(model, "APOS A8");
    }

    public static boolean isMtDevice(String model) {
        // getCashBoxApi runs first on every call and reads the property by reflection each time.
        // Any value other than "other" makes the model list irrelevant.
        return !getCashBoxApi().equals("other") ||
                CommonUtils.isEqualNullSafe(model, "dpos") ||
                CommonUtils.isEqualNullSafe(model, "ACR2.0") ||
                CommonUtils.isEqualNullSafe(model, "MT-A4") ||
                CommonUtils.isEqualNullSafe(model, "MT-A4C") ||
                CommonUtils.isEqualNullSafe(model, "MT-A3D") ||
                CommonUtils.isEqualNullSafe(model, "MT-A3S") ||
                CommonUtils.isEqualNullSafe(model, "MT-S4S") ||
                CommonUtils.isEqualNullSafe(model, "MT-S4") ||
                CommonUtils.isEqualNullSafe(model, "MT-A5") ||
                CommonUtils.isEqualNullSafe(model, "MT-S4_Mini") ||
                CommonUtils.isEqualNullSafe(model, "MT-L4");
    }

    public static boolean isCashBoxConnected() {
        // A null device from SerialUtils.getDevice() is reported as not connected.
        SerialDevice device = SerialUtils.getDevice();
        return device != null && device.isCashBox();
    }

    public static boolean isS12Series(String model) {
        return CommonUtils.isEqualNullSafe(model, "S12") ||
                CommonUtils.isEqualNullSafe(model, "S12X") ||
                CommonUtils.isEqualNullSafe(model, "S12M") ||
                CommonUtils.isEqualNullSafe(model, "S25") ||
                CommonUtils.isEqualNullSafe(model, "S25X") ||
                CommonUtils.isEqualNullSafe(model, "S23");
    }

    /**
     * Looks up the package's declared services and returns true on the first one whose class name
     * equals serviceName exactly. An unknown package is logged and gives false, as does a package
     * that declares no services.
     */
    public static boolean hasService(Context context, String packageName, String serviceName) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SERVICES);
            if (pi.services != null) {
                for (ServiceInfo si : pi.services) {
                    if (si.name.equals(serviceName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            logger.error("Package " + packageName + " not found", ex);
        }

        return false;
    }

    public static boolean isKnownPosModel(String model) {
        return CommonUtils.isEqualNullSafe(model, "D1") ||
                CommonUtils.isEqualNullSafe(model, "t1host") ||
                CommonUtils.isEqualNullSafe(model, "T1Host-P-A-CM") ||
                CommonUtils.isEqualNullSafe(model, "D1s") ||
                CommonUtils.isEqualNullSafe(model, "D2") ||
                CommonUtils.isEqualNullSafe(model, "T2") ||
                CommonUtils.isEqualNullSafe(model, "V1s-G") ||
                CommonUtils.isEqualNullSafe(model, "V1") ||
                CommonUtils.isEqualNullSafe(model, "V1s") ||
                CommonUtils.isEqualNullSafe(model, "P2") ||
                CommonUtils.isEqualNullSafe(model, "L1531") ||
                CommonUtils.isEqualNullSafe(model, "L1531_d") ||
                CommonUtils.isEqualNullSafe(model, "D1s_d") ||
                CommonUtils.isEqualNullSafe(model, "N2") ||
                CommonUtils.isEqualNullSafe(model, "N2_d") ||
                CommonUtils.isEqualNullSafe(model, "X2");
    }

    /**
     * 已知机型
     */
    public static boolean isKnownModel() {
        // Reads Build.MODEL once and passes it to every family check. Because the checks are
        // joined with ||, evaluation stops at the first match; isMtDevice comes first, so the
        // property lookup happens on every call.
        final String model = Build.MODEL;
        return isMtDevice(model) ||
                isTpsModel(model) ||
                isKnownPosModel(model) ||
                isS12Series(model) ||
                isZqA8056Model(model) ||
                isAecrDevice(model) ||
                isDeliDevice(model);
    }

    public static boolean isTpsModel(String model) {
        return CommonUtils.isEqualNullSafe(model, "TPS650") ||
                CommonUtils.isEqualNullSafe(model, "TPS615") ||
                CommonUtils.isEqualNullSafe(model, "MTDP-618A") ||
                CommonUtils.isEqualNullSafe(model, "MTDP-619A") ||
                CommonUtils.isEqualNullSafe(model, "ACR1.1") ||
                CommonUtils.isEqualNullSafe(model, "TPS650mt1") ||
                CommonUtils.isEqualNullSafe(model, "MT-A1") ||
                CommonUtils.isEqualNullSafe(model, "TPS680");
    }

    public static String getUsbDeviceInfo(UsbDevice device) {
        return AndroidUsbDeviceUtils.getDeviceIdentifier(device);
    }

    public static boolean isHs3203Model(String model) {
        return CommonUtils.isEqualNullSafe(model, "HS3203");
    }

    /**
     * Unlike the checks that take a model argument, this one reads Build.MODEL itself. "APOS A8"
     * is also one of the names isAecrDevice accepts.
     */
    public static boolean isAposA8() {
        return CommonUtils.isEqualNullSafe(Build.MODEL, "APOS A8");
    }

    public static boolean isZqA8056Model(String model) {
        return CommonUtils.isEqualNullSafe(model, "ZQ-A8056");
    }
}
