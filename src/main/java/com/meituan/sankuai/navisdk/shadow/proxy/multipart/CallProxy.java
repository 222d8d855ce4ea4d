/*
 * Builds Retrofit calls that upload one file as a multipart part named "file". The content comes
 * either from a File on disk or from a prepared RequestBody.
 */
package com.meituan.sankuai.navisdk.shadow.proxy.multipart;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RequestBodyBuilderProxy;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.RequestBody;

import java.io.File;

@Keep
public class CallProxy {

    public static Call<PicItem> getPicPostCall(final IPicPost client, String url, long time, File file) {
        // The part's file name comes from file.getName(), so only the last path element is sent.
        RequestBody formData = RequestBodyBuilderProxy.build(file, "multipart/form-data;charset=UTF-8");
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), formData);
        // The url and time values become the Authorization and time headers declared on getPicUrl.
        return client.getPicUrl(url, time, part);
    }

    public static Call<MapChannelVenusImgDTO> getVenusApiCall(final IVenusApi client, RequestBody formData,
                                                              String filename, String bucketName, String url, long time) {
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", filename, formData);
        // The arguments follow the order of VenusUploadPic: bucket path value, Authorization
        // header value, time header, part.
        return client.VenusUploadPic(bucketName, url, time, part);
    }
}
