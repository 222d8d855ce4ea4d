package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;

/**
 * A struct of the poi-info service that PoiInfo carries; none of its fields is read here.
 */
public class KTV extends StructBase {

    public static final Parcelable.Creator CREATOR = new Creator<KTV>(KTV.class);
}
