/*
 * Public holder pairing an MtLocation and a LocationInfo, both null until a caller assigns them.
 */
package com.meituan.android.common.pos;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.sankuai.map.navi.naviengine.model.LocationInfo;

public class LocationInfoData {

	public MtLocation mtLocation;

	public LocationInfo locationInfo;
}
