package com.meituan.android.upgrade;

public interface UpgradeDownloadListener {
	/**
	 * 包下载开始回调. 回调时接受当前需要下载的文件大小.
	 *
	 * @param contentLength 下载文件大小.
	 */
	void onDownloadStart(long contentLength);

	/**
	 * 下载进度回调. 下载进度会不断回调 progress, total 为总下载大小.
	 *
	 * @param progress 当前下载的大小.
	 * @param total 总共需要下载的大小.
	 */
	void onProgress(long progress, long total);

	/**
	 * 下载成功回调. 下载成功后会返回下载文件的地址和文件大小.
	 *
	 * @param filePath 文件路径.
	 * @param total 文件大小.
	 */
	void onDownloadSuccess(String filePath, long total);

	/**
	 * 下载失败回调.
	 *
	 * @param e 下载失败的异常信息.
	 */
	void onDownloadFailed(DownloadException e);

	/**
	 * 下载异常类.
	 */
	class DownloadException extends RuntimeException {
		/**
		 * One of the ERROR_ codes below. Both constructors require it, and getCode reads it.
		 */
		private int code;
		/**
		 * No initializer, so ERROR_UNKNOWN is 0; the other codes run from 1 to 4.
		 */
		public static int ERROR_UNKNOWN;
		public static int ERROR_NETWORK = 1;
		public static int ERROR_IO = 2;
		public static int ERROR_HTTP = 3;
		public static int ERROR_CANCELLED = 4;

		public DownloadException(Throwable cause, int code) {
			super(cause);
			this.code = code;
		}

		public DownloadException(String message, Throwable cause, int code) {
			super(message, cause);
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}
