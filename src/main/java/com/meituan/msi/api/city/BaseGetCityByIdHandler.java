/*
 * Base class for host-supplied getCityById handlers; getApiName returns GetCityByIdApi.API_NAME so
 * dispatch can match them, and two public error codes are available to subclasses.
 */
package com.meituan.msi.api.city;

import com.meituan.msi.extend.IExtendableApiHandlerAsync;

public abstract class BaseGetCityByIdHandler implements IExtendableApiHandlerAsync<GetCityByIdParam, GetCityByIdResponse> {
    public static final int INVALID_ID_CODE = 10001;
    public static final int LOOKUP_FAILED_CODE = 10005;

    @Override
    public String getApiName() {
        return GetCityByIdApi.API_NAME;
    }
}
