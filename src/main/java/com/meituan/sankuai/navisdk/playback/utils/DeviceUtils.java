/*
 * Static getters for device and locale details, read from Android's Build fields, Settings.Secure
 * and Locale.
 */
package com.meituan.sankuai.navisdk.playback.utils;

import android.os.Build;
import android.provider.Settings;

import com.meituan.sankuai.navisdk.init.NaviInit;

import java.util.Locale;

/**
 * 获取设备信息
 */

public class DeviceUtils {

    public static String getAndroidId() {
        // Reads the android_id secure setting through NaviInit's context, so NaviInit must hold a
        // context before this is called.
        return Settings.Secure.getString(NaviInit.getContext().getContentResolver(), "android_id");
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDeviceInfo() {
        // Joins brand, device, model and OS release with single spaces, in that order.
        return getBrand() + " " + getDevice() + " " + getModel() + " " + getOsVersion();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getLanguage2() {
        // Returns only the default locale's language code, without the country.
        return Locale.getDefault().getLanguage();
    }

    public static Locale[] getAvailableLocales() {
        return Locale.getAvailableLocales();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
