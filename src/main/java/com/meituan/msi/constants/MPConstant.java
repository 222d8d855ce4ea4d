/*
 * Reads the page id, view id and embed-render flag stored under mpView keys in a Gson JsonObject,
 * falling back to -1 or false when a key is absent.
 */
package com.meituan.msi.constants;

import com.google.gson.JsonObject;
import com.sankuai.common.utils.NumberUtils;

public class MPConstant {
    public static final String VIEW_ID_KEY = "mpView_viewId";
    public static final String PAGE_ID_KEY = "mpView_pageId";
    public static final String EMBED_RENDER_KEY = "mpView_embed_render";


    /**
     * data must be non-null. getAsString turns a numeric JSON value such as 5 into "5" first, so
     * numbers and numeric strings take the same parse, with -1 as its fallback argument.
     */
    public static int getPageId(JsonObject data) {
        int id = -1;
        if (data.has(MPConstant.PAGE_ID_KEY)) {
            id = NumberUtils.parseInt(data.get(MPConstant.PAGE_ID_KEY).getAsString(), -1);
        }
        return id;
    }

    /**
     * Same lookup as getPageId, but for the view id key.
     */
    public static int getViewId(JsonObject data) {
        int id = -1;
        if (data.has(MPConstant.VIEW_ID_KEY)) {
            id = NumberUtils.parseInt(data.get(MPConstant.VIEW_ID_KEY).getAsString(), -1);
        }
        return id;
    }

    /**
     * A missing key means false; Gson's getAsBoolean also accepts the string "true" as true.
     */
    public static boolean isEmbedRender(JsonObject data) {
        boolean isEmbedRender = false;
        if (data.has(MPConstant.EMBED_RENDER_KEY)) {
            isEmbedRender = data.get(MPConstant.EMBED_RENDER_KEY).getAsBoolean();
        }
        return isEmbedRender;
    }
}
