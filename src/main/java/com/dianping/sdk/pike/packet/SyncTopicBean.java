/*
 * Gson record for one entry of SyncReplyBean.topics that holds a topic name, an offset delta, an
 * OS type and a topic index under keys "t", "od", "os" and "ti".
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SyncTopicBean {

    @Expose
    @SerializedName("t")
    public String topicName;

    @Expose
    @SerializedName("od")
    public int offsetDelta;

    @Expose
    @SerializedName("os")
    public int osType;

    @Expose
    @SerializedName("ti")
    public int topicIndex;

}
