package com.sankuai.meituan.video.persona.network;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;

/**
 * The persona server's API: look a device's config up, and upload one.
 */
public interface VideoPersonaRequest {
    @POST("persona/config/fetch")
    Call<VideoPersonaResponseBean> getPersonaConfig(@Body VideoPersonaConfigFetchRequestBean body);

    @POST("persona/config/upload")
    Call<VideoPersonaResponseBean> postPersonaConfigUpload(@Body VideoPersonaConfigUploadRequestBean body);
}
