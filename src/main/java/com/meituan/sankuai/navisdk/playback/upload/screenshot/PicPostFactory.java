/*
 * Builds the Retrofit clients and API proxies for screenshot upload: one client for the image host
 * that receives files and one for the navigation host that issues tokens. requestToken asks the
 * navigation host for a token, and uploadPic turns a token, its expiry and a file into an
 * image-post call through CallProxy. Each client and proxy is created on first use and cached in a
 * volatile static field.
 */
package com.meituan.sankuai.navisdk.playback.upload.screenshot;

import com.meituan.sankuai.navisdk.playback.upload.LogInterceptor;
import com.meituan.sankuai.navisdk.shadow.proxy.multipart.CallProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.multipart.IPicPost;
import com.meituan.sankuai.navisdk.shadow.proxy.multipart.PicItem;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.meituan.sankuai.navisdk.utils.OkHttpClientUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.File;

public class PicPostFactory {

    private static final String logTag = "RetrofitFactory";

    /**
     * Images and tokens go to different hosts, so each host has its own Retrofit instance and API
     * proxy. The settings navi.pic.server and navi.server point them at a local server.
     */
    private static final String picBaseUrl = System.getProperty("navi.pic.server", "http://pic-up.example/extrastorage/");
    private static final String naviBaseUrl = System.getProperty("navi.server", "https://navi.example/");


    /**
     * Each proxy comes from its own client: picPostApi from picRetrofit, tokenApi from
     * naviRetrofit.
     */
    private volatile static IPicPost picPostApi;
    private volatile static GetToken tokenApi;

    private volatile static Retrofit picRetrofit;
    private volatile static Retrofit naviRetrofit; // 获取token只需请求导航做口


    /**
     * token有效时间
     **/
    public static long tokenExpireTime = -1;
    /**
     * token
     **/
    public static String token = "";
    /**
     * 是否已经获取到有效的token
     **/
    public static boolean tokenValid = false;


    /**
     * Double-checked creation of the image-upload proxy, locked on the IPicPost class object.
     */
    private static IPicPost getPicPostApi() {
        if (picPostApi == null) {
            synchronized (IPicPost.class) {
                if (picPostApi == null) {
                    picPostApi = getPicRetrofit().create(IPicPost.class);
                }
            }
        }
        return picPostApi;
    }

    /**
     * Builds the image-host client from picBaseUrl with Gson conversion, an upload LogInterceptor
     * and the network injector from OkHttpClientUtils, under the PicPostFactory class lock.
     */
    private static Retrofit getPicRetrofit() {
        if (picRetrofit == null) {
            synchronized (PicPostFactory.class){
                picRetrofit = new RetrofitProxy.Builder().baseUrl(picBaseUrl)
                        .addGsonConverterFactory()
                        .addInterceptor(new LogInterceptor("UPLOAD_PIC_LogInterceptor", false))
                        .callFactoryWithInjector(OkHttpClientUtils.getNetInjector())
                        .build();
            }
        }
        return picRetrofit;
    }

    /**
     * Double-checked creation of the token proxy, locked on the GetToken class object.
     */
    private static GetToken getTokenApi() {
        if (tokenApi == null) {
            synchronized (GetToken.class) {
                if (tokenApi == null) {
                    tokenApi = getNaviRetrofit().create(GetToken.class);
                }
            }
        }
        return tokenApi;

    }

    /**
     * Builds the navigation-host client like the image client, but with naviBaseUrl and its own
     * LogInterceptor tag and flag.
     */
    private static Retrofit getNaviRetrofit() {
        if (naviRetrofit == null) {
            synchronized (PicPostFactory.class){
                naviRetrofit = new RetrofitProxy.Builder().baseUrl(naviBaseUrl)
                        .addGsonConverterFactory()
                        .addInterceptor(new LogInterceptor("PIC_TOKEN_LogInterceptor", true))
                        .callFactoryWithInjector(OkHttpClientUtils.getNetInjector())
                        .build();
            }
        }
        return naviRetrofit;
    }

    /**
     * Token and expiry are passed to CallProxy unchanged; the returned Call has not been executed
     * yet.
     */
    public static Call<PicItem> uploadPic(String token, long expireTime, File file) {
        return CallProxy.getPicPostCall(getPicPostApi(), token, expireTime, file);
    }

    /**
     * The bucket is always navitool; the TokenItem reply carries a success flag, the token and its
     * expiry.
     */
    public static Call<TokenItem> requestToken() {
        return getTokenApi().getToken("navitool");
    }
}
