/*
 * Supplies KNBWebManager with app, device and user data for web pages. Identity values come from
 * SaContext, the fingerprint from NetworkService, and the user id and token from AccountService,
 * each looked up on every call; only the device id is cached, in the deviceId field. Location,
 * city, channel and device level are fixed empty strings, IMEI and extra app info are null, and
 * geolocation is reported as enabled.
 */
package com.sankuai.saas.foundation.knb.internal;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.saas.common.util.DeviceUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.knb.util.Constants;
import com.sankuai.saas.foundation.network.NetworkService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Map;

public class KNBEnvironmentImpl implements KNBWebManager.IEnvironment {
    public static final String BASE_SCHEME = "pickselect";
    public static final String BASE_URI = "pickselect://knb";
    /**
     * Cached device id; it stays null until a lookup runs with READ_PHONE_STATE granted.
     */
    private String deviceId;

    @SuppressLint({"HardwareIds", "MissingPermission"})
    @Nullable
    private static String getDeviceIdInternal() {
        // Reads SaContext.getUuid(); no telephony API is called here.
        return SaContext.getUuid();
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public boolean geolocationEnable() {
        return true;
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public Map<String, String> getAppInfoExtras() {
        return null;
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public String getChannel() {
        return "";
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public String getCityId() {
        return "";
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public String getCityName() {
        return "";
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public String getDeviceId() {
        // The lookup runs only while the cached id is empty and AppEventService reports
        // READ_PHONE_STATE as granted. Without the permission the field is returned as it is,
        // which is null before any lookup. An empty uuid is looked up again on the next call,
        // while a non-empty one is kept for the life of this object.
        if (TextUtils.isEmpty(this.deviceId) && BundlePlatform.getService(AppEventService.class).checkPermission("android.permission.READ_PHONE_STATE")) {
            this.deviceId = getDeviceIdInternal();
        }
        return this.deviceId;
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public String getDeviceLevel() {
        return "";
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public String getFingerprint() {
        // Fetched from NetworkService on each call, not cached.
        return BundlePlatform.getService(NetworkService.class).getFingerprint();
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public String getIMEI() {
        // No IMEI is ever supplied.
        return null;
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public String getKNBAppId() {
        return SaContext.getAppId();
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public String getLat() {
        return "";
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public String getLng() {
        return "";
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public String getLocateCityId() {
        return "";
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public String getLocateCityName() {
        return "";
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public String getMac() {
        return DeviceUtils.getMacAddress();
    }

    /**
     * Not part of IEnvironment; returns the SaContext parameter named metricAppToken.
     */
    public String getPerfToken() {
        return SaContext.getParam("metricAppToken");
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public String getUUID() {
        // Same SaContext.getUuid() value as the device id, but returned without the permission check.
        return SaContext.getUuid();
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public String getUserId() {
        // The account user id goes through String.valueOf, so a numeric id 42 becomes the text 42.
        return String.valueOf(BundlePlatform.getService(AccountService.class).getUserId());
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public String getUserToken() {
        // Token from AccountService.getToken(), the same getter KNBJSBPerformer.login uses;
        // KNBJSBPerformer.getUserInfo sends getEPassportToken() instead.
        return BundlePlatform.getService(AccountService.class).getToken();
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IEnvironment
    public String getWebviewUri() {
        return Constants.BASE_URI;
    }
}
