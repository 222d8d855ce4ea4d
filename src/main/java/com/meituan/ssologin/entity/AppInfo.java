/*
 * Keeps app identity values in the eagerly created INSTANCE: intiAppInfo reads the version name
 * from the package manager, callers set device id, client id and host app id, and getters return
 * them.
 */
package com.meituan.ssologin.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.meituan.ssologin.utils.Utils;

public class AppInfo {

	public static AppInfo INSTANCE = new AppInfo();

	private String dxClientId = "xm-xai";
	private String deviceId = "";
	/**
	 * Taken once from Utils.randomUuid when the class loads, so it stays fixed for the life of the
	 * process.
	 */
	private String defaultDeviceId = Utils.randomUuid();
	private int hostAppId = -1;
	private String appVersion;

	private AppInfo() {
	}

	/**
	 * Must run before getAppVersion returns a value; a missing package turns the checked exception
	 * into a RuntimeException.
	 */
	public void intiAppInfo(Context context) {
		try {
			PackageInfo info = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
			this.appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public void setDeviceId(String deviceId) {
		// TextUtils.isEmpty is true for null or "", so such input is ignored and an id once set is
		// never cleared here.
		if (!TextUtils.isEmpty(deviceId)) {
			this.deviceId = deviceId;
		}
	}

	public static AppInfo getInstance() {
		return INSTANCE;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getDefaultDeviceId() {
		return defaultDeviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDxClientId() {
		return dxClientId;
	}

	public int getHostAppId() {
		return hostAppId;
	}

	public String getVersion() {
		return "Android 2.8.0.2";
	}

	public void setDxClientId(String dxClientId) {
		this.dxClientId = dxClientId;
	}

	public void setHostAppId(int hostAppId) {
		this.hostAppId = hostAppId;
	}
}
