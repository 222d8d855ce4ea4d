package com.meituan.android.upgrade;

import com.meituan.android.uptodate.model.VersionInfo;

/**
 * Callbacks for one upgrade check; isManualCheck separates a user-started check from an automatic
 * one.
 */
public interface CheckUpgradeCallback {
	/**
	 * 检查更新成功后回调.
	 *
	 * @param versionInfo 检查更新得到的结果
	 * @param isManualCheck true 表示手动检查更新, 否则表示自动检查更新
	 */
	void onVersionChecked(VersionInfo versionInfo, boolean isManualCheck);

	/**
	 * 检查更新失败时回调.
	 *
	 * @param e 失败时的异常
	 */
	void onCheckFailed(UpgradeException e);

	/**
	 * Deprecated. onVersionChecked gets the same VersionInfo plus the manual flag.
	 */
	@Deprecated
	void onNewVersionReceived(VersionInfo versionInfo);
}
