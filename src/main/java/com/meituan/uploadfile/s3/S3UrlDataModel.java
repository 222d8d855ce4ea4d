/*
 * Request body holding one string that Gson writes under the JSON key url; @Keep stops shrinking
 * tools from removing or renaming it.
 */
package com.meituan.uploadfile.s3;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * @ClassName:S3UrlDataModel
 */
@Keep
public class S3UrlDataModel {

    @SerializedName("url")
    public String sign;

    public S3UrlDataModel(String sign) {
        this.sign = sign;
    }
}
