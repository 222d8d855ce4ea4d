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
    private volatile String cookie = "";
    private volatile String authToken = "";

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** A login starts: remembers the device the account signs in from. */
    public synchronized void onLogin(String passport, String deviceId) {
        this.passport = passport == null ? "" : passport;
        this.uid = 0;
        this.cookie = "";
        this.authToken = "";
        String key = KEY_LAST_DEVICE + this.passport;
        String last = ElephantSharedPreference.getInstance().getString(key, "");
        deviceChanged = !TextUtils.isEmpty(last) && !TextUtils.equals(last, deviceId);
        ElephantSharedPreference.getInstance().putString(key, deviceId);
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /** The long connection is up: the server's cookie and the HTTP auth token of the uid. */
    public void onConnected(long uid, String cookie, String authToken) {
        this.uid = uid;
        this.cookie = cookie == null ? "" : cookie;
        this.authToken = authToken == null ? "" : authToken;
    }

    /** The account logs off: its HTTP token and cookie are no longer good. */
    public void onLogoff() {
        this.cookie = "";
        this.authToken = "";
    }

    /** The HTTP auth token of uid: empty unless uid is the connected account's. */
    public String getAuthToken(long uid) {
        return uid != 0 && uid == this.uid ? authToken : "";
    }

    public String getCookie() {
        return cookie;
    }

    /** The app id the IM client was started with. */
    public short getAppId() {
        return com.sankuai.xm.base.EnvContext.getInstance().getAppId();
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
