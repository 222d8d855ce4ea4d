/*
 * Logs at debug level that a deprecated attribute was used and names the attribute to switch to.
 */
package com.sankuai.xm.imui.common.view.pulltorefresh.internal;

import com.sankuai.xm.imui.common.util.IMUILog;

public class Utils {

	static final String LOG_TAG = "PullToRefresh";

	public static void warnDeprecatedAttr(String depreciated, String replacement) {
		IMUILog.d("PullToRefresh.warnDeprecation," +
				"You're using the deprecated " + depreciated + " attr, please switch over to " + replacement);
	}
}
