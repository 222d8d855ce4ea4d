/*
 * Mutable settings object for the navigation engine, taken by NaviEngine.init and
 * NaviEngine.setNaviConfig. The no-argument constructor sets ttsSpeed to 5.344, appId to 0 and
 * every boolean to false, and leaves databasePath, userId and userUuid null. The seven-argument
 * constructor fills those fields from its arguments and still sets soHotfixEnable and
 * isDynamicBundle to false. Every field carries @Keep, so code shrinking leaves the fields in
 * place.
 */
package com.meituan.sankuai.map.navi.naviengine;

import androidx.annotation.Keep;

@Keep
public class NaviConfig {
    @Keep
    private boolean enableDynLocalEnv;
    @Keep
    private boolean enableTestEnv;
    @Keep
    private long appId;
    @Keep
    private String databasePath;
    @Keep
    private boolean soHotfixEnable;
    @Keep
    private double ttsSpeed;
    @Keep
    private String userId;
    @Keep
    private String userUuid;
    @Keep
    private boolean isDynamicBundle;

    public NaviConfig() {
        // Only this constructor sets this ttsSpeed default; the other constructor takes ttsSpeed
        // from its first argument.
        this.ttsSpeed = 5.344;
        this.soHotfixEnable = false;
        this.enableTestEnv = false;
        this.appId = 0L;
        this.enableDynLocalEnv = false;
        this.isDynamicBundle = false;
    }

    /**
     * The argument order (ttsSpeed, userUuid, userId, enableTestEnv, enableDynLocalEnv,
     * databasePath, appId) puts two Strings and two booleans side by side, so swapping either pair
     * still compiles.
     */
    public NaviConfig(double ttsSpeed, String userUuid, String userId, boolean enableTestEnv, boolean enableDynLocalEnv, String databasePath, long appId) {
        this.soHotfixEnable = false;
        this.isDynamicBundle = false;
        this.ttsSpeed = ttsSpeed;
        this.userUuid = userUuid;
        this.userId = userId;
        this.enableTestEnv = enableTestEnv;
        this.enableDynLocalEnv = enableDynLocalEnv;
        this.databasePath = databasePath;
        this.appId = appId;
    }

    public long getAppId() {
        return this.appId;
    }

    public String getDatabasePath() {
        return this.databasePath;
    }

    public boolean getIsDynamicBundle() {
        return this.isDynamicBundle;
    }

    public double getTtsSpeed() {
        return this.ttsSpeed;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserUuid() {
        return this.userUuid;
    }

    public boolean isEnableDynLocalEnv() {
        return this.enableDynLocalEnv;
    }

    public boolean isEnableTestEnv() {
        return this.enableTestEnv;
    }

    public boolean isSoHotfixEnable() {
        return this.soHotfixEnable;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setDatabasePath(String databasePath) {
        this.databasePath = databasePath;
    }

    public void setEnableDynLocalEnv(boolean enableDynLocalEnv) {
        this.enableDynLocalEnv = enableDynLocalEnv;
    }

    public void setEnableTestEnv(boolean enableTestEnv) {
        this.enableTestEnv = enableTestEnv;
    }

    public void setIsDynamicBundle(boolean isDynamicBundle) {
        this.isDynamicBundle = isDynamicBundle;
    }

    public void setSoHotfixEnable(boolean soHotfixEnable) {
        this.soHotfixEnable = soHotfixEnable;
    }

    /**
     * Returns this so calls can be chained, as in new
     * NaviConfig().setTtsSpeed(6.0).setUserUuid(uuid); setUserUuid is the only other setter that
     * does this.
     */
    public NaviConfig setTtsSpeed(double ttsSpeed) {
        this.ttsSpeed = ttsSpeed;
        return this;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public NaviConfig setUserUuid(String userUuid) {
        this.userUuid = userUuid;
        return this;
    }
}
