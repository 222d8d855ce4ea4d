/*
 * Serves the "getCityInfo" API by reading the current city from a shared city controller and
 * answering through the MsiContext. It looks up the city for the controller's current id, copies
 * its fields into a CityInfoResponse and passes that to onSuccess. A missing controller or a
 * missing city for that id ends in onError with a message, so each call reaches exactly one of the
 * two callbacks.
 */
package com.meituan.msi.api.cityinfo;

import com.meituan.android.singleton.CityControllerSingleton;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiContext;
import com.sankuai.meituan.city.CityController;
import com.sankuai.meituan.model.dao.City;

/**
 * @title 获取当前城市信息
 * @description 获取当前城市信息
 */
public class GetCityInfo implements IMsiApi {
    @MsiApiMethod(name = "getCityInfo", response = CityInfoResponse.class)
    public void getCityInfo(MsiContext context) {
        CityController mCityController = CityControllerSingleton.getCityController();
        if (mCityController != null) {
            // The city is resolved by the controller's own current id, so a current id with no
            // matching city lands in the "city is null" error.
            City mCity = mCityController.getCityById(mCityController.getCityId());
            if (mCity == null) {
                context.onError("city is null");
                return;
            }
            CityInfoResponse response = new CityInfoResponse();
            response.id = mCity.getId();
            response.name = mCity.getName();
            response.pinyin = mCity.getPinyin();
            response.latitude = mCity.getLatitude();
            response.longitude = mCity.getLongitude();
            response.isOversea = mCity.getIsOversea();
            response.isDomestic = mCity.getIsDomestic();
            response.rawOffset = mCity.getRawOffset();
            response.destinationOffset = mCity.getDestinationOffset();
            response.standardOffset = mCity.getStandardOffset();
            context.onSuccess(response);
        } else {
            context.onError("cityController is null");
        }
    }
}
