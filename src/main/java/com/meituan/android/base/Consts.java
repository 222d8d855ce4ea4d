package com.meituan.android.base;

import com.google.gson.Gson;
import com.sankuai.meituan.model.GsonProvider;

/**
 * Constants of the app base; GSON is the model layer's shared Gson.
 */
public interface Consts {

    Gson GSON = GsonProvider.getInstance().get();
}
