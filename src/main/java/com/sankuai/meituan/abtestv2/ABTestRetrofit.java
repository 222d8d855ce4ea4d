/*
 * Holds one lazily built Retrofit service for strategy requests against a fixed base URL. Each
 * fetch method checks the arena switch on every call, picks the arena endpoint or the classic one,
 * and always sends "android" as the platform. Both return null instead of a Call when no service
 * could be created.
 */
package com.sankuai.meituan.abtestv2;

import com.sankuai.meituan.abtestv2.mode.ABTestResponseBody;
import com.sankuai.meituan.abtestv2.utils.ABTestHornConfigHelper;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.raw.RawCall;

class ABTestRetrofit {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile ABTestRetrofit instance;
    private ABTestService service;

    private ABTestRetrofit(RawCall.Factory rawCallFactory){
        Retrofit retrofit = null;
        try{
            retrofit = ABTestRetrofitFactory.createRetrofit(rawCallFactory, "https://api.example/abtest/", null);
        }catch (NullPointerException e){
            throw new NullPointerException(e.getMessage());
        }
        if(retrofit!=null){
            service = retrofit.create(ABTestService.class);
        }
    }

    /**
     * Only the first call's factory is used, and later arguments are ignored once the instance
     * exists. A null factory falls back to the shared default in ABTestRetrofitFactory.
     */
    public static ABTestRetrofit getInstance(RawCall.Factory rawCallFactory){
        if(instance==null){
            synchronized (ABTestRetrofit.class){
                if(instance==null){
                    instance = new ABTestRetrofit(rawCallFactory);
                }
            }
        }
        return instance;
    }

    public Call<ABTestResponseBody> fetchAllStrategies(String uuid, String cityId, String version){
        if(service==null){
            return null;
        }
        if(ABTestHornConfigHelper.isArenaEnabled()){
            return service.getStrategiesFromArena("android", uuid, "", cityId, version, true);
        }
        return service.getAllStrategys("android", uuid, cityId, version);
    }

    public Call<ABTestResponseBody> fetchStrategiesByClient(String uuid, String cityId, String appName, String version, String strategyString){
        if(service==null){
            return null;
        }
        if(ABTestHornConfigHelper.isArenaEnabled()){
            // The arena request sends no strategyString, and passes false where fetchAllStrategies
            // passes true.
            return service.getStrategiesFromArena("android", uuid, appName, cityId, version, false);
        }
        return service.getStrategiesByClient("android", uuid, appName, cityId, version, strategyString);
    }
}
