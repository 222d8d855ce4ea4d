/*
 * Request struct passed to RPoiInfoByIdService.getPoiInfoById, carrying the ids to look up and an
 * optional list of field strings.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;

public class PoiInfoByIdRequest extends StructBase {
    @Field(id = 1, name = "fields", required = false)
    public List<String> fields;

    /**
     * This is the only required field. Both lists start null, so poiIds must be assigned before
     * the request is sent.
     */
    @Field(id = 2, name = "poiIds", required = true)
    public List<Integer> poiIds;

    public static final Parcelable.Creator CREATOR = new Creator<PoiInfoByIdRequest>(PoiInfoByIdRequest.class);
}
