/*
 * Serves getCityById by passing the request through dispatchExtendable to a registered
 * BaseGetCityByIdHandler. When that does not report success, it replies with an error built as
 * MSIError(2, 29001).
 */
package com.meituan.msi.api.city;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.MSIError;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.extend.ExtendableMsiApi;

/**
 * 根据城市ID查询城市
 */
public class GetCityByIdApi extends ExtendableMsiApi {
    public static final String API_NAME = "getCityById";

    @MsiApiMethod(name = API_NAME, request = GetCityByIdParam.class, response = GetCityByIdResponse.class)
    public void getCityById(GetCityByIdParam cityParam, MsiContext context) {
        if (dispatchExtendable(context, API_NAME, cityParam, BaseGetCityByIdHandler.class).success) { //有扩展的Handler
            return;
        }
        //没有扩展的Handler
        context.onError("宿主尚未支持", new MSIError(2, 29001));
    }
}
