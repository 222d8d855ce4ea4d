/*
 * Wraps a file in a multipart/form-data body whose single part, named "file", streams the file
 * through ProgressRequestBody, so upload progress still reaches the listener.
 */
package com.sankuai.statictunnel.upload;

import com.sankuai.statictunnel.Tunnel.TunnelConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultiPartProgressBody {

    public static RequestBody buildMultipartBody(String filePath, String contentType,
                                                 TunnelConfig config, ProgressRequestBody.Listener listener) {
        File file = new File(filePath);
        RequestBody rb = new ProgressRequestBody(filePath, contentType, config, listener);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        String name;
        try {
            // The part's filename is the file's base name, URL-encoded as UTF-8. If that charset
            // were unavailable, the decimal hashCode of the name is used instead, so the part
            // still gets a filename.
            name = URLEncoder.encode(file.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            name = String.valueOf(file.getName().hashCode());
        }
        builder.addFormDataPart("file", name, rb);
        builder.setType(MultipartBody.FORM);

        return builder.build();
    }
}
