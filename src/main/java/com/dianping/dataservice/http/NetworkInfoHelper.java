package com.dianping.dataservice.http;

import android.content.Context;

/**
 * The data service's network type helper: the monitor's (1 wifi, 2 2G, 3 3G, 4 4G, 5 5G, 0 unknown).
 */
public class NetworkInfoHelper extends com.dianping.monitor.NetworkInfoHelper {

	public NetworkInfoHelper(Context context) {
		super(context);
	}
}
