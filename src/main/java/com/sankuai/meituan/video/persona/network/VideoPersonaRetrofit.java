/*
 * Lazily builds one Retrofit instance with the fixed base URL, the call factory named "oknv" and a
 * Gson converter, and hands out VideoPersonaRequest proxies from it.
 */
package com.sankuai.meituan.video.persona.network;

import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

public class VideoPersonaRetrofit {

    private static final String baseUrl = "https://config.example/";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile VideoPersonaRetrofit instance;

    private final Retrofit retrofit;

    private VideoPersonaRetrofit() {
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory("oknv")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static VideoPersonaRetrofit getInstance() {
        if (instance == null) {
            synchronized (VideoPersonaRetrofit.class) {
                if (instance == null) {
                    instance = new VideoPersonaRetrofit();
                }
            }
        }
        return instance;
    }

    public VideoPersonaRequest createRequest() {
        // Each call asks Retrofit for a new proxy built on the same shared instance.
        return retrofit.create(VideoPersonaRequest.class);
    }

}
