package com.sankuai.titans;

import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.titans.protocol.utils.AppUtils;

/**
 * What the web container knows of the app it runs in: the app id and device id from the
 * environment the app gave the container at its setup, and the app's version. Each is null before
 * that setup.
 */
public final class Mainboard {

    private static final Mainboard INSTANCE = new Mainboard();

    private Mainboard() {
    }

    public static Mainboard getInstance() {
        return INSTANCE;
    }

    public String getAppId() {
        KNBWebManager.IEnvironment environment = KNBWebManager.getEnvironment();
        return environment == null ? null : environment.getKNBAppId();
    }

    public String getDeviceId() {
        KNBWebManager.IEnvironment environment = KNBWebManager.getEnvironment();
        return environment == null ? null : environment.getDeviceId();
    }

    public String getAppVersion() {
        return AppUtils.getVersionName(KNBWebManager.getContext());
    }
}
