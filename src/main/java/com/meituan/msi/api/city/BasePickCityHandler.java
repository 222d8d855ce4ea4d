/*
 * Base for host-supplied pickCity handlers; getApiName is final, which ties every subclass to
 * PickCityApi.API_NAME.
 */
package com.meituan.msi.api.city;

import com.meituan.msi.extend.IExtendableApiHandlerAsync;

public abstract class BasePickCityHandler implements IExtendableApiHandlerAsync<PickCityParam, PickCityResponse> {
    @Override
    public final String getApiName() {
        return PickCityApi.API_NAME;
    }
}
