/*
 * Lazily built singleton around one Retrofit instance. Each add or delete method creates a
 * BaseApiRetrofitService from it and returns the resulting Call. The id-array overloads first join
 * the ids into one comma-separated string, while addFavoriteMap forwards its option map unchanged.
 */
package com.sankuai.android.favorite.rx.retrofit;

import android.content.Context;

import com.meituan.android.singleton.RetrofitCallFactorySingleton;
import com.sankuai.android.favorite.rx.model.BaseResult;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.util.Map;

/**
 * Retrofit
 */
public class BaseApiRetrofit {
    private Retrofit retrofit;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object; the
     * second null check stops two threads that both saw null from building it twice.
     */
    private static volatile BaseApiRetrofit instance;

    private static final String BASE_URL = "http://api.example/";

    private BaseApiRetrofit(Context context) {
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .callFactory(RetrofitCallFactorySingleton.c("oknv"))
                .addConverterFactory(GsonConverterFactory.d())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.a())
                .build();
    }

    /**
     * Only the first caller's context reaches the constructor; later calls return the existing
     * instance whatever context they pass.
     */
    public static BaseApiRetrofit getInstance(Context context) {
        if (instance == null) {
            synchronized (BaseApiRetrofit.class) {
                if (instance == null) {
                    instance = new BaseApiRetrofit(context);
                }
            }
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public Call<BaseResult> addFavorite2(long token, String type, long id, String from, String extra) {
        BaseApiRetrofitService favoriteApi = getRetrofit().create(BaseApiRetrofitService.class);
        return favoriteApi.addFavorite(token, type, id, from, extra);
    }

    public Call<BaseResult> addFavorite2(long token, String type, long id, String from, String[] ids) {
        BaseApiRetrofitService favoriteApi = getRetrofit().create(BaseApiRetrofitService.class);
        return favoriteApi.addFavorite(token, type, id, from, joinWithComma(ids));
    }

    /**
     * ids must hold at least one element: {"3","7"} becomes "3,7," and the last comma is cut to
     * give "3,7", but an empty array makes substring(0, -1) throw StringIndexOutOfBoundsException.
     * FavoriteUtils.joinWithComma returns "" instead.
     */
    private String joinWithComma(String[] ids) {
        StringBuilder builder = new StringBuilder();
        for (String id : ids) {
            builder.append(id).append(",");
        }
        return builder.substring(0, builder.length() - 1);
    }

    public Call<BaseResult> addFavoriteMap(Map<String, Object> optionMap) {
        BaseApiRetrofitService favoriteApi = getRetrofit().create(BaseApiRetrofitService.class);
        return favoriteApi.addFavoriteNew(optionMap);
    }

    public Call<BaseResult> deleteFavorite2(long token, String type, String[] ids) {
        BaseApiRetrofitService favoriteApi = getRetrofit().create(BaseApiRetrofitService.class);
        return favoriteApi.deleteFavorite(token, type, joinWithComma(ids));
    }

}
