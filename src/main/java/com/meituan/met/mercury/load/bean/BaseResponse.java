/*
 * Generic Gson envelope pairing an integer code with a payload under JSON key body.
 */
package com.meituan.met.mercury.load.bean;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<D> {

    public int code;

    @SerializedName("body")
    public D body;
}
