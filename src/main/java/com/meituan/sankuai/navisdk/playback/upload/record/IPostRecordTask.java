/*
 * Declares the Retrofit endpoint that posts a playback record task, sent as a raw JSON string
 * body, and yields a call for a RecordResponse.
 */
package com.meituan.sankuai.navisdk.playback.upload.record;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;

public interface IPostRecordTask {

    @POST("api/navi/navi_tool/playback/postV2")
    Call<RecordResponse> postRecordTask(@Body String taskJson);
}
