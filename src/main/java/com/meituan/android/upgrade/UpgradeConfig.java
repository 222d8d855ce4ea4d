package com.meituan.android.upgrade;

import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.Map;

/**
 * The host app supplies these values. Abstract getters must be overridden; the rest have defaults.
 */
public abstract class UpgradeConfig {
	/**
	 * 获取当前的 app 的 key.
	 *
	 * @return app 的 key.
	 */
	public abstract String getAppKey();

	/**
	 * 获取当前使用 sdk 的渠道.
	 *
	 * @return 当前的渠道.
	 */
	public abstract String getChannel();

	/**
	 * 获取检查升级的自定义 url 地址.
	 *
	 * @return 升级请求的 url 地址.
	 */
	public abstract String getUpgradeUrl();

	/**
	 * 获取当前 app 的版本号.
	 *
	 * @return 当前 app 的版本号.
	 */
	public abstract String getAppVersion();

	/**
	 * 获取当前设备的 token.
	 *
	 * @return 当前设备的 token.
	 */
	public abstract String getDeviceToken();

	/**
	 * 是否开启 debug 模式. 默认返回 false.
	 *
	 * @return true 表示开启 debug 模式.
	 */
	public boolean isDebugMode() {
		return false;
	}

	/**
	 * 检查版本时, 设置额外的 param 内容.
	 *
	 * @return 检查版本时附加的 param url.
	 */
	public String getExtraParams() {
		return "";
	}

	public abstract String getAppName();

	/**
	 * 检查版本时, 额外添加 header 内容.
	 * @return header 列表.
	 */
	public Map<String, String> getExtraHeaders() {
		// Returns null rather than an empty map, so readers must null-check it.
		return null;
	}

	/**
	 * @return 是否打开免 wi-fi 安装.
	 */
	public boolean isAutoDownloadEnabled() {
		// Defaults to true, so installing without wi-fi is on unless overridden.
		return true;
	}

	/**
	 * @return 是否应该在应用启动时自动检查升级.
	 */
	public boolean isCheckOnStartEnabled() {
		return true;
	}

	/**
	 * 是否取消服务端下发提示, 强制更新.
	 * @return 是否取消服务端下发提示强制更新.
	 */
	public boolean isForceUpgrade() {
		return false;
	}

	/**
	 * UserAgent 不使用默认的 useragent.
	 * @return UserAgent.
	 */
	public String getCustomUserAgent() {
		// Null means no custom user agent, so the default one applies.
		return null;
	}

	/**
	 * 设置 upgrade 支持自定义的 UI.
	 * @return UI 的自定义定义.
	 */
	public abstract UpgradeUIOptions getUIOptions();

	/**
	 * 设置使用的网络部分.
	 *
	 * @return 传入的网络实例.
	 */
	public abstract RawCall.Factory getCallFactory();

	/**
	 * 设置缓存的失效时间. 没有设置会返回-1.
	 *
	 * @return 设置自定义缓存时间.
	 */
	public long getCacheExpireTime() {
		// -1 marks that no custom expiry was set; any real time replaces it.
		return -1;
	}

}
