/*
 * Retrofit interface for a multipart POST to an absolute URL given per call. It carries one file
 * part and caller-supplied headers.
 */
package com.meituan.android.mss.net;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.Multipart;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Part;
import com.sankuai.meituan.retrofit2.http.Url;

import java.util.Map;

public interface IVenusService {

    @Multipart
    @POST
    Call<ResponseBody> uploadVenus(@Url String url, @Part MultipartBody.Part filePart, @HeaderMap Map<String, String> headerMap);

}
