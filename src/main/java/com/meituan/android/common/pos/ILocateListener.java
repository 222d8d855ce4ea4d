/*
 * Receives a located result wrapped in a LocationInfoData holder.
 */
package com.meituan.android.common.pos;

public interface ILocateListener {

	/**
	 * 
	 * @param res
	 *            定位结果
	 */
	void onLocated(LocationInfoData res);

}
