package com.meituan.android.mrn.msi;

import com.google.gson.annotations.SerializedName;

/**
 * An answer of MSI's portal (its ApiResponse JSON): the status code (200 for success), the
 * message and the data.
 */
public class MSIApiResponseNode<T> {
    @SerializedName("code")
    public int statusCode;
    @SerializedName("msg")
    public String statusMsg;
    @SerializedName("data")
    public T responseBody;
}
