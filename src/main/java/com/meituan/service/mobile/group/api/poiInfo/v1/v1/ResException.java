/*
 * Checked exception declared by getPoiInfoById, carrying a required errorCode and message.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import com.meituan.firefly.annotations.Field;

public class ResException extends Exception {
    @Field(id = 1, name = "errorCode", required = true)
    public Integer errorCode = 0;

    /**
     * This public field is separate from Throwable's detail message, so getMessage() does not
     * return it.
     */
    @Field(id = 2, name = "message", required = true)
    public String message = "";

}
