/*
 * Retrofit service that posts one multipart part to extrastorage/new/{bucket} with the bucket name
 * put into the path. It sends Authorization and time headers and parses the reply into
 * MapChannelVenusImgDTO.
 */
package com.meituan.sankuai.navisdk.shadow.proxy.multipart;

import androidx.annotation.Keep;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.http.Header;
import com.sankuai.meituan.retrofit2.http.Multipart;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Part;
import com.sankuai.meituan.retrofit2.http.Path;

@Keep
public interface IVenusApi {
    @Multipart
    @POST("extrastorage/new/{bucket}")
    Call<MapChannelVenusImgDTO> VenusUploadPic(@Path("bucket") String bucketName, @Header("Authorization") String auth, @Header("time") long time, @Part MultipartBody.Part filePart);

}
