/*
 * Contract for install results. A failure carries an InstallException with a public code taken
 * from the ERROR_* values 1–3 and a message.
 */
package com.meituan.android.upgrade;

public interface UpgradeInstallListener {

	/**
	 * 安装成功时回调.
	 */
	void onInstallSuccess();

	/**
	 * 安装失败时回调.
	 */
	void onInstallFailed(InstallException exception);

	/**
	 * Plain data holder, not a Throwable, so it cannot be thrown.
	 */
	class InstallException {
		public static int ERROR_UNKNOWN = 1;
		public static int ERROR_IO = 2;
		public static int ERROR_PERMISSION = 3;

		public InstallException(int code, String message) {
			this.code = code;
			this.message = message;
		}

		public int code;

		public String message;
	}
}
