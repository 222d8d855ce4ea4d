/*
 * Callbacks that PageViewMonitor runs when the first activity starts and when the last one stops.
 */
package com.meituan.android.base.analyse;

import android.app.Activity;

public interface PageViewListener {
	
	void onPageShown(Activity activity);
	void onPageHidden(Activity activity);

}
