/*
 * Builds three Retrofit clients once, when the singleton is first requested, and hands out typed
 * API proxies from them. Picture uploads go through the venus client, feedback and venus-token
 * requests go through the feedback client, and category layout requests go through the layout
 * client. The boolean setting ugc_layout_stage_host, read during construction, switches every
 * client to its stage host and adds a logging interceptor. Because construction happens only once,
 * changing that setting later has no effect on an existing instance. The feedback and picture
 * clients use the injector-based call factory, while the layout client uses a named call factory
 * instead.
 */
package com.meituan.sankuai.mtnavisdk.feedback.network;

import com.meituan.sankuai.navisdk.api.inside.dto.FeedbackResultDTO;
import com.meituan.sankuai.navisdk.api.inside.dto.UGCCategoryDTO;
import com.meituan.sankuai.navisdk.api.inside.dto.VenusTokenDTO;
import com.meituan.sankuai.navisdk.playback.upload.LogInterceptor;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.proxy.multipart.IVenusApi;
import com.meituan.sankuai.navisdk.shadow.proxy.multipart.MapChannelVenusImgDTO;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.meituan.sankuai.navisdk.utils.OkHttpClientUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Header;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.Multipart;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Part;
import com.sankuai.meituan.retrofit2.http.Path;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.Map;

public class RetrofitFeedbackService {

    public final static String venusAccessKey = "YOUR_VENUS_ACCESS_KEY";
    public final static String clientId = "YOUR_CLIENT_ID";
    /**
     * Null until the first getInstance call; after that, every caller shares the same three
     * clients.
     */
    private static RetrofitFeedbackService instance;

    private final Retrofit feedbackRetrofit;
    private final Retrofit venusRetrofit;
    /**
     * Uses the same base URL as feedbackRetrofit but a named call factory instead of the net
     * injector, which is why it is a separate client.
     */
    private final Retrofit layoutRetrofit;

    /**
     * The settings navi.feedback.pic.server and navi.feedback.server point the picture-upload and
     * feedback hosts at a local server.
     */
    private final String picUploadUrl = System.getProperty("navi.feedback.pic.server", "https://pic-up.example/");
    private final String picUploadStageUrl = "https://pic-up.example/";

    private final String mosStageUrl = "http://mos-stage.example/";
    private final String mosUrl = System.getProperty("navi.feedback.server", "https://mos.example/");

    public final static String feedbackChannel = "travelfeedback";
    public final static String jsonMediaType = "application/json";
    public final static String imageMimeType = "image/*";


    private RetrofitFeedbackService() {

        // Picture-upload client. Without the stage setting its host is picUploadUrl, which the
        // navi.feedback.pic.server property can override.
        RetrofitProxy.Builder builder = new RetrofitProxy.Builder()
                .baseUrl(SettingStorage.getBooleanSetting("ugc_layout_stage_host", false) ? picUploadStageUrl : picUploadUrl)
                .addGsonConverterFactory()
                .callFactoryWithInjector(OkHttpClientUtils.getNetInjector());
        // The logging interceptor is attached only in stage mode, so production requests are not
        // logged through it.
        if (SettingStorage.getBooleanSetting("ugc_layout_stage_host", false)) {
            builder.addInterceptor(new LogInterceptor("NAVI_NETWORK", true));
        }

        venusRetrofit = builder.build();


        // Feedback client on the mos host, which navi.feedback.server can override, or on
        // mosStageUrl in stage mode.
        RetrofitProxy.Builder feedbackBuilder = new RetrofitProxy.Builder()
                .baseUrl(SettingStorage.getBooleanSetting("ugc_layout_stage_host", false) ? mosStageUrl : mosUrl)
                .addGsonConverterFactory()
                .callFactoryWithInjector(OkHttpClientUtils.getNetInjector());
        if (SettingStorage.getBooleanSetting("ugc_layout_stage_host", false)) {
            feedbackBuilder.addInterceptor(new LogInterceptor("NAVI_NETWORK", true));
        }

        feedbackRetrofit = feedbackBuilder.build();


        RetrofitProxy.Builder layoutBuilder = new RetrofitProxy.Builder()
                .baseUrl(SettingStorage.getBooleanSetting("ugc_layout_stage_host", false) ? mosStageUrl : mosUrl)
                .addGsonConverterFactory()
                .callFactory("defaultnvnetwork");
        if (SettingStorage.getBooleanSetting("ugc_layout_stage_host", false)) {
            layoutBuilder.addInterceptor(new LogInterceptor("NAVI_NETWORK", true));
        }

        layoutRetrofit = layoutBuilder.build();
    }

    public static RetrofitFeedbackService getInstance() {
        if (instance == null) {
            synchronized (RetrofitFeedbackService.class) {
                // This second check is made while holding the class lock. It stops a thread that
                // waited on the lock from building a second instance after another thread already
                // did.
                if (instance == null) {
                    instance = new RetrofitFeedbackService();
                }
            }
        }
        return instance;
    }

    /**
     * Proxies inherit the host, interceptor and call factory chosen for their client at
     * construction.
     */
    public FeedbackApi createFeedbackApi() {
        return feedbackRetrofit.create(FeedbackApi.class);
    }

    public LayoutApi createLayoutApi() {
        return layoutRetrofit.create(LayoutApi.class);
    }

    /**
     * Built on the picture-upload client and typed by IVenusApi from the proxy package.
     */
    public IVenusApi createVenusApi() {
        return venusRetrofit.create(IVenusApi.class);
    }

    /**
     * Paths are resolved against the mos base URL, and each options map is sent as query
     * parameters.
     */
    public interface FeedbackApi {

        @GET("mapchannel/navi_feed_back")
        Call<FeedbackResultDTO> naviFeedBack(@QueryMap Map<String, String> options);

        @GET("mapchannel/venus_token")
        Call<VenusTokenDTO> VenusToken(@QueryMap Map<String, Object> options);
    }


    public interface LayoutApi {
        @Headers("retrofit-mt-request-timeout:1000")
        @GET("mapchannel/navi_category")
        Call<UGCCategoryDTO> UGCLayout(@QueryMap Map<String, Object> options);
    }

    /**
     * Multipart upload to extrastorage/{bucket}: the bucket fills the path, authorization and time
     * are sent as headers, and the single part is the request body.
     */
    public interface VenusApi {
        @Multipart
        @POST("extrastorage/{bucket}")
        Call<MapChannelVenusImgDTO> VenusUploadPic(@Path("bucket") String bucket,
                                                   @Header("Authorization") String authorization,
                                                   @Header("time") long time,
                                                   @Part MultipartBody.Part part);
    }
}
