/*
 * Holds one Retrofit-generated proxy for each combination of API kind and travel mode, all created
 * once in the constructor. Each proxy comes from its own Retrofit instance, built on
 * URLProvider.baseUrl as read at construction time. Each instance has the default converter, a
 * logging interceptor, and the shared injector from NvNetworkServiceSingleton as its call factory.
 * RequestManager reads the package-private fields to pick the call for a given server type and
 * mode. Pointing requests at a different base URL requires building a new RetrofitService.
 */
package com.meituan.sankuai.navisdk.routeplan.dataservice;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.infrastructure.request.DefaultConverterFactory;
import com.meituan.sankuai.navisdk.infrastructure.request.URLProvider;
import com.meituan.sankuai.navisdk.playback.upload.LogInterceptor;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.meituan.sankuai.navisdk.tbt.model.response.NaviRouteResponse;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.Map;

public class RetrofitService {

    /**
     * Fields of the same interface type, such as drivingRouteApi and ridingRouteApi, are equal
     * proxies. The endpoint actually hit depends on which interface method RequestManager calls,
     * not on which field it uses.
     */
    final RouteApi drivingRouteApi;
    final TrafficApi trafficApi;
    final RouteApi ridingRouteApi;
    final MatchRoadApi drivingMatchRoadApi;
    final MatchRoadApi ridingMatchRoadApi;
    final RLinkApi drivingRLinkApi;
    final RLinkApi ridingRLinkApi;
    final RouteApi walkingRouteApi;
    final RLinkApi walkingRLinkApi;
    final TrafficLightApi drivingTrafficLightApi;
    final TrafficLightApi ridingTrafficLightApi;
    final TrafficLightApi walkingTrafficLightApi;
    final MatchRoadApi walkingMatchRoadApi;

   /**
    * The log interceptor is added before the call factory is set. The injector comes from the
    * singleton, so the first Retrofit built here triggers the injector's creation and later ones
    * reuse it.
    */
   @NonNull
   private Retrofit createRetrofit(@NonNull String baseUrl) {
       RetrofitProxy.Builder builder = new RetrofitProxy.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(DefaultConverterFactory.create());

        builder.addInterceptor(new LogInterceptor("NAVI_NETWORK", true));

       return builder.callFactoryWithInjector(NvNetworkServiceSingleton.getInstance().getNetInjector()).build();
    }

    /**
     * Every create method below has this same body. Each builds a fresh Retrofit instance on the
     * current base URL, so the constructor builds thirteen of them.
     */
    public <T> T createDrivingRouteApi(@NonNull Class<T> service) {
        return createRetrofit(URLProvider.baseUrl).create(service);
    }

    public <T> T createDrivingMatchRoadApi(@NonNull Class<T> service) {
        return createRetrofit(URLProvider.baseUrl).create(service);
    }
    public <T> T createRidingMatchRoadApi(@NonNull Class<T> service) {
        return createRetrofit(URLProvider.baseUrl).create(service);
    }

    public <T> T createWalkingMatchRoadApi(@NonNull Class<T> service) {
        return createRetrofit(URLProvider.baseUrl).create(service);
    }


    public <T> T createDrivingRLinkApi(@NonNull Class<T> service) {
        return createRetrofit(URLProvider.baseUrl).create(service);
    }

    public <T> T createRidingRLinkApi(@NonNull Class<T> service) {
        return createRetrofit(URLProvider.baseUrl).create(service);
    }


    public <T> T createWalkingRLinkApi(@NonNull Class<T> service) {
        return createRetrofit(URLProvider.baseUrl).create(service);
    }

    public <T> T createRidingRouteApi(@NonNull Class<T> service) {
        return createRetrofit(URLProvider.baseUrl).create(service);
    }

    public <T> T createTrafficApi(@NonNull Class<T> service) {
        return createRetrofit(URLProvider.baseUrl).create(service);
    }

    public <T> T createDrivingTrafficLightApi(@NonNull Class<T> service) {
        return createRetrofit(URLProvider.baseUrl).create(service);
    }

    public <T> T createRidingTrafficLightApi(@NonNull Class<T> service) {
        return createRetrofit(URLProvider.baseUrl).create(service);
    }

    public <T> T createWalkingTrafficLightApi(@NonNull Class<T> service) {
        return createRetrofit(URLProvider.baseUrl).create(service);
    }
    public <T> T createWalkingRouteApi(@NonNull Class<T> service) {
        return createRetrofit(URLProvider.baseUrl).create(service);
    }

    /**
     * All thirteen fields are assigned here and are final. Settings read while building the
     * injector therefore apply only to the injector's first creation.
     */
    public RetrofitService() {
        drivingRouteApi = createDrivingRouteApi(RouteApi.class);
        drivingRLinkApi = createDrivingRLinkApi(RLinkApi.class);
        trafficApi = createTrafficApi(TrafficApi.class);
        drivingTrafficLightApi = createDrivingTrafficLightApi(TrafficLightApi.class);
        drivingMatchRoadApi = createDrivingMatchRoadApi(MatchRoadApi.class);
        ridingRouteApi = createRidingRouteApi(RouteApi.class);
        ridingRLinkApi = createRidingRLinkApi(RLinkApi.class);
        ridingTrafficLightApi = createRidingTrafficLightApi(TrafficLightApi.class);
        ridingMatchRoadApi = createRidingMatchRoadApi(MatchRoadApi.class);
        walkingRouteApi = createWalkingRouteApi(RouteApi.class);
        walkingRLinkApi = createWalkingRLinkApi(RLinkApi.class);
        walkingTrafficLightApi = createWalkingTrafficLightApi(TrafficLightApi.class);
        walkingMatchRoadApi = createWalkingMatchRoadApi(MatchRoadApi.class);
    }


    interface RouteApi {

        @POST("direction/driving/v1")
        Call<NaviRouteResponse> drivingRoute(
                @QueryMap Map<String, Object> params,
                @Body RequestBody body,
                @HeaderMap Map<String, String> headers
        );

        @POST("direction/riding/navi_riding")
        Call<NaviRouteResponse> ridingRoute(
                @QueryMap Map<String, Object> params,
                @Body RequestBody body,
                @HeaderMap Map<String, String> headers
        );

        @POST("direction/walking/navi")
        Call<NaviRouteResponse> walkingRoute(
                @QueryMap Map<String, Object> params,
                @Body RequestBody body,
                @HeaderMap Map<String, String> headers
        );
    }

    /**
     * A single road-matching path serves every travel mode. The mode is distinguished only by the
     * params and body sent.
     */
    public interface MatchRoadApi {

        @POST("direction/navi_matchroad/v1")
        Call<NaviRouteResponse> matchRoad(
                @QueryMap Map<String, Object> params,
                @Body RequestBody body,
                @HeaderMap Map<String, String> headers
        );
    }

    /**
     * Road-network endpoints used for server type 2, one path for each travel mode.
     */
    interface RLinkApi {
        @POST("direction/riding/navi_riding_roadnet")
        Call<NaviRouteResponse> ridingRLinkRoute(
                @QueryMap Map<String, Object> params,
                @Body RequestBody body,
                @HeaderMap Map<String, String> headers
        );
        @POST("direction/roadnetwork/v1")
        Call<NaviRouteResponse> drivingRLinkRoute(
                @QueryMap Map<String, Object> params,
                @Body RequestBody body,
                @HeaderMap Map<String, String> headers
        );
        @POST("direction/walking/roadnet")
        Call<NaviRouteResponse> walkingRLinkRoute(
                @QueryMap Map<String, Object> params,
                @Body RequestBody body,
                @HeaderMap Map<String, String> headers

        );
    }

    /**
     * A single traffic-light countdown path is shared by all travel modes (server type 4).
     */
    public interface TrafficLightApi {

        @POST("direction/light_countdown/v1")
        Call<NaviRouteResponse> trafficLightStatus(
                @QueryMap Map<String, Object> params,
                @Body RequestBody body,
                @HeaderMap Map<String, String> headers

        );

    }

    /**
     * Traffic-condition endpoint for server type 3, used for every travel mode.
     */
    public interface TrafficApi {
        @POST("direction/eta_traffic/v1")
        Call<NaviRouteResponse> getRouteCondition(
                @QueryMap Map<String, Object> params,
                @Body RequestBody body,
                @HeaderMap Map<String, String> headers
        );
    }
}
