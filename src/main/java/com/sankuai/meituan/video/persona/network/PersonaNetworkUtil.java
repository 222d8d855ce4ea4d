/*
 * Sends the two persona requests through the shared VideoPersonaRetrofit instance: fetch hands the
 * server reply to the caller's callback, while upload only logs the outcome. Any exception raised
 * while building or enqueueing a call is caught and logged, and in that case no callback runs.
 */
package com.sankuai.meituan.video.persona.network;

import android.util.Log;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

/**
 * 发起网络请求的封装
 */
public class PersonaNetworkUtil {
    private static final String logTag = "PersonaServiceUtil";

    //1. 检索
    public static void fetchPersonaConfig(VideoPersonaConfigFetchRequestBean body, Callback<VideoPersonaResponseBean> callback) {
        try {
            VideoPersonaRequest request = VideoPersonaRetrofit.getInstance().createRequest();
            Call<VideoPersonaResponseBean> call = request.getPersonaConfig(body);
            // enqueue makes the call asynchronous, so the callback methods run later, after this
            // method has returned.
            call.enqueue(callback);
        } catch (Exception e) {
            // When this path is taken the caller's callback is never invoked, so a caller waiting
            // on it gets no signal.
            Log.d(logTag, "postPersonaFetch: ");
        }
    }

    //2. 上报
    public static void uploadPersonaConfig(VideoPersonaConfigUploadRequestBean body) {
        try {
            VideoPersonaRequest request = VideoPersonaRetrofit.getInstance().createRequest();
            Call<VideoPersonaResponseBean> call = request.postPersonaConfigUpload(body);
            call.enqueue(new Callback<VideoPersonaResponseBean>() {
                @Override
                public void onFailure(Call<VideoPersonaResponseBean> call, Throwable t) {
                    Log.d(logTag, "onFailure: " + t.toString());
                }
                @Override
                public void onResponse(Call<VideoPersonaResponseBean> call, Response<VideoPersonaResponseBean> response) {
                    Log.d(logTag, "onResponse: " + response);
                }
            });
        } catch (Exception e) {
            Log.d(logTag, "postPersonaUpload: ");
        }
    }
}
