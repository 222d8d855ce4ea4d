/*
 * Retrofit service that posts one multipart part to the navitool path, relative to the base URL,
 * with Authorization and time headers, and parses the reply as PicItem.
 */
package com.meituan.sankuai.navisdk.shadow.proxy.multipart;

import androidx.annotation.Keep;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.http.Header;
import com.sankuai.meituan.retrofit2.http.Multipart;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Part;

@Keep
public interface IPicPost {
    @Multipart
    @POST("navitool")
    Call<PicItem> getPicUrl(@Header("Authorization") String auth, @Header("time") long time, @Part MultipartBody.Part imgPart);
}
