/*
 * Holds the configuration the navigation SDK reads about its host app: app id, version, user and
 * uuid, map, location and speech keys, city, flow source, URL scheme and a few flags. A nested
 * BizInfoProvider reports the host's current business id and page, and decides whether the global
 * floating window may show. The constructor takes the uuid and an optional BizInfoProvider. The
 * other fields start at the defaults below and change only through setters, which store values
 * without any checks. TokenHolder.updateCOnfig copies the biz id and app id from an instance into
 * its static state.
 */
package com.meituan.sankuai.navisdk.shadow.init;

import android.content.Context;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.shadow.api.NaviApiDebugConfig;

//导航配置信息类
@Keep
public class InfoProvider {
    /**
     * False until setIsCloudTest is called; isCloudTest only reports this field.
     */
    private boolean mIsCloudTest = false;
    private boolean isDebugEnv = false;

    /**
     * Default host callbacks: biz id and page are both empty strings. Hosts subclass it to report
     * real state.
     */
    @Keep
    static public class BizInfoProvider {
        public String getCurrentBizId() {
            return "";
        }

        public String getCurrentPage() {
            return "";
        }

        //判断当前页面是否允许显示全局浮窗
        public boolean shouldShowFloatingWindowOnPage( Context cxt ) {
            // The answer comes entirely from the debug-config flag check with this fixed mask, not
            // from the given Context.
            return NaviApiDebugConfig.isFlagAccess( 268435456L );
        }

        public String toString(){
            // Goes through the getters, so subclass overrides show up. The default instance prints
            // "BizInfoProvider:Current Biz ID:  Current Page: ".
            return getClass().getSimpleName() + ":" + "Current Biz ID: " + getCurrentBizId() + " Current Page: " + getCurrentPage();
        }
    }

    /**
     * Never null after construction, but setBizInfoProvider can later set it to null.
     */
    private BizInfoProvider bizInfoProvider = null;

    /**
     * A null provider falls back to the default BizInfoProvider. The uuid is stored as given, even
     * if null.
     */
    public InfoProvider( String uuid , BizInfoProvider _bizInfoProvider ) {
        mUuid = uuid;
        if ( _bizInfoProvider != null ) {
            bizInfoProvider = _bizInfoProvider;
        } else {
            bizInfoProvider = new BizInfoProvider();
        }
    }

    public BizInfoProvider getBizInfoProvider() {
        return bizInfoProvider;
    }

    public void setBizInfoProvider( BizInfoProvider bizInfoProvider ) {
        // No null fallback here, unlike the constructor, so getBizInfoProvider can return null
        // afterwards.
        this.bizInfoProvider = bizInfoProvider;
    }

    public int getAppId() {
        // Zero until setAppId is called, because mAppId has no initializer.
        return mAppId;
    }

    public String getAppInfo() {
        return mAppInfo;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public long getAppVersionCode() {
        return mAppVersionCode;
    }

    public String getBizId() {
        return mBizId;
    }

    public String getCityId() {
        return mCityId;
    }

    public String getFlowSource() {
        return mFlowSource;
    }

    public boolean getIsLightNaviForcedShow() {
        return mIsLightNaviForcedShow;
    }

    public String getLocAuthorKey() {
        // Null until setLocAuthorKey is called, while most other string fields start as "".
        return mLocAuthorKey;
    }

    public String getLocateCity() {
        return mLocateCity;
    }

    public String getMapKey() {
        return mMapKey;
    }

    // 获取导航 SDK 版本号
    public String getNaviVersion() {
        return mNaviVersion;
    }

    //获取scheme 默认为 imeituan
    public String getSchema() {
        return mSchema;
    }

    public String getTtsAppKey() {
        return ttsAppKey;
    }

    public String getTtsSecretKey() {
        return ttsSecretKey;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUuid() {
        return mUuid;
    }

    public boolean isCloudTest() {
        return mIsCloudTest;
    }

    public boolean isDebugEnv() {return isDebugEnv;}

    public void setAppId(int mAppId) {
        this.mAppId = mAppId;
    }

    public void setAppInfo(String mAppInfo) {
        this.mAppInfo = mAppInfo;
    }

    /**
     * Has the same effect as setAppVersionInternal; both write mAppVersion.
     */
    @Deprecated
    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    @Deprecated
    public void setAppVersionCode(long mAppVersionCode) {
        this.mAppVersionCode = mAppVersionCode;
    }

    public void setAppVersionInternal(String appVersion) {
        mAppVersion = appVersion;
    }

    public void setBizId(String mBizId) {
        this.mBizId = mBizId;
    }

    public void setCityId(String mCityId) {
        this.mCityId = mCityId;
    }

    public void setFlowSource(String mFlowSource) {
        this.mFlowSource = mFlowSource;
    }


    public void setIsCloudTest(boolean mIsCloudTest) {
        this.mIsCloudTest = mIsCloudTest;
    }

    public void setIsDebugEnv(boolean isDebugEnv) {
        this.isDebugEnv = isDebugEnv;
    }

    public void setIsLightNaviForcedShow(boolean mIsLightNaviForcedShow) {
        this.mIsLightNaviForcedShow = mIsLightNaviForcedShow;
    }

    public void setLocAuthorKey(String locAuthorKey) {
        mLocAuthorKey = locAuthorKey;
    }

    public void setLocateCity(String mLocateCity) {
        this.mLocateCity = mLocateCity;
    }

    public void setMapKey(String mMapKey) {
        this.mMapKey = mMapKey;
    }

    public void setSchema(String mSchema) {
        this.mSchema = mSchema;
    }

    public void setTtsAppKey(String ttsAppKey) {
        this.ttsAppKey = ttsAppKey;
    }

    public void setTtsSecretKey(String ttsSecretKey) {
        this.ttsSecretKey = ttsSecretKey;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public void setUuid(String mUuid) {
        this.mUuid = mUuid;
    }

    private int mAppId;
    private String mUuid;
    private String mMapKey = "";
    private String mBizId = "";
    private String mUserId = "";
    // 客户端对外版本号
    private String mAppVersion = "";
    private long mAppVersionCode;

    private String mAppInfo = "";
    //城市id
    private String mCityId = "";
    //定位城市
    private String mLocateCity = "";
    /**
     * Final with no setter, so getNaviVersion always returns this value.
     */
    private final String mNaviVersion = "5.7.200.1.4";

    //流程来源
    private String mFlowSource = "default";

    private String mLocAuthorKey;

    //TTS 服务的 key
    private static final String TTS_APP_KEY = "YOUR_TTS_APP_KEY";
    private static final String TTS_SECRET_KEY = "YOUR_TTS_SECRET_KEY";
    /**
     * Start from the class constants and change only through setTtsAppKey and setTtsSecretKey.
     */
    private String ttsAppKey = TTS_APP_KEY;
    private String ttsSecretKey = TTS_SECRET_KEY;

    //强制显示轻导航
    private boolean mIsLightNaviForcedShow = false;
    /**
     * getSchema returns this value until setSchema replaces it.
     */
    private String mSchema = "imeituan";
}
