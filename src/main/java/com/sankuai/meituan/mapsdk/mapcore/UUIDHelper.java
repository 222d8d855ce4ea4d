/*
 * Returns the device UUID, fetched synchronously from the GetUUID singleton for the given context.
 */
package com.sankuai.meituan.mapsdk.mapcore;

import android.content.Context;

import com.meituan.uuid.GetUUID;

/**
 * UUID 获取工具类
 */

public final class UUIDHelper {

    public static String getUUID(Context context){
        return GetUUID.getInstance().getSyncUUID(context,null);
    }

}
