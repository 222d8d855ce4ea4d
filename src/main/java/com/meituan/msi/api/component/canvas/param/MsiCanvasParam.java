/*
 * Holds the canvas component's hide, disableScroll and gesture flags and merges new values in from
 * a JSON object. Only keys present in the object are applied; absent keys keep their current
 * value, so repeated calls act as partial updates.
 */
package com.meituan.msi.api.component.canvas.param;

import com.google.gson.JsonObject;
import com.meituan.msi.annotations.MsiSupport;
import com.meituan.msi.log.ApiLog;

@MsiSupport
public class MsiCanvasParam {
    // 隐藏Canvas
    public boolean hide = false;
    // 禁用上下滚动
    public boolean disableScroll = false;
    // 支持手势
    public boolean gesture = false;

    public void updateProperty(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Keys are read in order: gesture, hide, disableScroll. A value that cannot be read as a
        // boolean, such as an object or JSON null, stops the remaining reads, keeps the flags
        // already set, and is logged rather than thrown.
        try {
            if (jsonObject.has("gesture")) {
                gesture = jsonObject.get("gesture").getAsBoolean();
            }
            if (jsonObject.has("hide")) {
                hide = jsonObject.get("hide").getAsBoolean();
            }
            if (jsonObject.has("disableScroll")) {
                disableScroll = jsonObject.get("disableScroll").getAsBoolean();
            }
        } catch (Throwable e) {
            ApiLog.logError("MsiCanvasParam Error: " + e.getMessage());
        }
    }
}
