package com.meituan.android.common.pos;

/**
 * Callback for changes in sensor usage; the caller defines what the value means.
 */
public interface GetSensorStatusListener {

	/**
	 * 当前传感器使用状态的回调
	 * 
	 * @param enable
	 *            传感器状态
	 */
	public void onSensorStatusChanged(int enable);
}
