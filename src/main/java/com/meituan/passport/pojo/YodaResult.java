package com.meituan.passport.pojo;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;

/**
 * An answer that leads to a verification: its request code and the page data that goes with it.
 */
@Keep
public class YodaResult {
    public String requestCode;
    public JsonObject data;
}
