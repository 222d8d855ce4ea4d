package com.sankuai.meituan.video.persona;

import com.google.gson.Gson;

/**
 * The persona SDK's one Gson: it writes the hardware-decode model that is uploaded and reads the
 * configs that the server and the Kwai player's stored remote config give.
 */
public class GsonUtil {
    public static final Gson gson = new Gson();
}
