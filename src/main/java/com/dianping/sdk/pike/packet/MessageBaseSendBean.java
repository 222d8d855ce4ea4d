/*
 * Abstract send bean that adds a message id, an attachment and a biz id, under JSON keys "m", "a"
 * and "b", to what BaseSendBean provides.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class MessageBaseSendBean extends BaseSendBean {

    @Expose
    @SerializedName("m")
    public String messageId;

    @Expose
    @SerializedName("a")
    public String attachment;

    @Expose
    @SerializedName("b")
    public String bizId;

}
