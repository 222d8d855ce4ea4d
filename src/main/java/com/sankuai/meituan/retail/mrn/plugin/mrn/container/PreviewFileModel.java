/*
 * Gson binds the JSON from FilePreviewActivity's intent extra to these fields through the
 * extra_file_*_key names. @Keep stops code shrinking from removing or renaming the class, which
 * reflective binding relies on.
 */
package com.sankuai.meituan.retail.mrn.plugin.mrn.container;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PreviewFileModel {
    @SerializedName("extra_file_name_key")
    public String fileName;

    @SerializedName("extra_file_url_key")
    public String fileUrl;

    @SerializedName("extra_file_path_key")
    public String filePath;

    /**
     * Kept as text; the activity parses it as a long and shows an empty label if parsing fails.
     */
    @SerializedName("extra_file_size_key")
    public String fileSize;

    @SerializedName("extra_file_token_key")
    public String token;

    /**
     * A MIME type such as "text/plain", looked up in the activity's MIME_TYPES to pick an
     * extension and decide whether to preview.
     */
    @SerializedName("extra_file_format_key")
    public String fileFormat;

    @Override
    public String toString() {
        // token 不输出明文，避免写入日志
        return "PreviewFileModel{" +
                "fileName='" + fileName + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", token='" + (token == null ? null : "***") + '\'' +
                ", fileFormat='" + fileFormat + '\'' +
                '}';
    }
}
