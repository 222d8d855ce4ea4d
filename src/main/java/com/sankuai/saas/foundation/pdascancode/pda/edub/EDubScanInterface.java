/*
 * Thin wrapper that turns scan start and stop into broadcasts of fixed actions through the context
 * it was built with; either call does nothing when that context is null.
 */
package com.sankuai.saas.foundation.pdascancode.pda.edub;

import android.content.Context;
import android.content.Intent;

public class EDubScanInterface {

	public static  final  String  KEY_BARCODE_STARTSCAN_ACTION = "com.xcheng.scanner.action.OPEN_SCAN_BROADCAST";
	public static  final  String  KEY_BARCODE_STOPSCAN_ACTION  = "com.xcheng.scanner.action.CLOSE_SCAN_BROADCAST";
	
	private Context mContext;
	
	/**
	 * Package-private, so only code in this package, such as the eDub service passing the app
	 * context, creates it.
	 */
	EDubScanInterface(Context context) {
		mContext = context;
	}
	
	/**
	 * 打开扫码功能：发送KEY_BARCODE_STARTSCAN_ACTION来打开 
	 */
	public void scan_start() {
		if (mContext != null) {
			Intent i = new Intent(KEY_BARCODE_STARTSCAN_ACTION);
			mContext.sendBroadcast(i);
		}
	}
	
	/**
	 * 关闭扫码功能：发送KEY_BARCODE_STOPSCAN_ACTION来关闭
	 */
	public void scan_stop() {
		if (mContext != null) {
			Intent i = new Intent(KEY_BARCODE_STOPSCAN_ACTION);
			mContext.sendBroadcast(i);	
		}
	}
}
