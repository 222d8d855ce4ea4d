/*
 * Mutable holder for the current analytics session id and a location, shared by reference.
 */
package com.meituan.android.base.analyse;

import android.location.Location;

public class AnalyseInfos {
	
	public String sessionId;
	public Location location;
	
}
