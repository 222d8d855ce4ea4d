package com.sankuai.xm.login;

import com.sankuai.xm.base.ElephantSharedPreference;
import com.sankuai.xm.base.util.TextUtils;

/**
 * The account the IM client signs in: its passport, the uid the server gave it, and whether this
 * login comes from another device than the account's last one.
 */
public class AccountManager {
    private static final String KEY_LAST_DEVICE = "account_last_device_";
    private static final AccountManager INSTANCE = new AccountManager();

    private volatile String passport = "";
    private volatile long uid;
    private volatile boolean deviceChanged;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** A login starts: remembers the device the account signs in from. */
    public synchronized void onLogin(String passport, String deviceId) {
        this.passport = passport == null ? "" : passport;
        this.uid = 0;
        String key = KEY_LAST_DEVICE + this.passport;
        String last = ElephantSharedPreference.getInstance().getString(key, "");
        deviceChanged = !TextUtils.isEmpty(last) && !TextUtils.equals(last, deviceId);
        ElephantSharedPreference.getInstance().putString(key, deviceId);
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getPassport() {
        return passport;
    }

    public long getUid() {
        return uid;
    }

    public boolean isDeviceChanged() {
        return deviceChanged;
    }
}
