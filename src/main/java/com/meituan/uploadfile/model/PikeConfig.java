/*
 * Gson-mapped, serializable settings holding a start time, an end time and a flag read from the
 * isUploadWifiFile key.
 */
package com.meituan.uploadfile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PikeConfig implements Serializable {

    @SerializedName("startTime")
    public long startTime;

    @SerializedName("endTime")
    public long endTime;

    @SerializedName("isUploadWifiFile")
    public boolean uploadWifiFile;
}
