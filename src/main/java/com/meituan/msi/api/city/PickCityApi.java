/*
 * Serves pickCity by passing the request through dispatchExtendable to a BasePickCityHandler. Only
 * when that does not report success does it reply itself, with an Error built from 2 and
 * ERROR_CODE.
 */
package com.meituan.msi.api.city;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.extend.ExtendableMsiApi;

/**
 * 选城
 */
public class PickCityApi extends ExtendableMsiApi {
    public static final String API_NAME = "pickCity";
    public static final int ERROR_CODE = 4;

    @MsiApiMethod(name = API_NAME, request = PickCityParam.class, response = PickCityResponse.class)
    public void pickCity(PickCityParam cityParam, MsiContext apiContext) {
        if (dispatchExtendable(apiContext, API_NAME, cityParam, BasePickCityHandler.class).success) {
            return;
        }
        apiContext.onError("宿主尚未支持", new com.meituan.msi.api.Error(2,
                ERROR_CODE));
    }

}
