package com.meituan.android.base;

import android.content.Context;

import com.meituan.android.common.locate.AddressResult;
import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.MtLocation;
import com.sankuai.meituan.model.Area;
import com.sankuai.meituan.model.dao.City;

import java.util.List;

/**
 * The current city, the located city and the selected area, and who is told when they change.
 */
public interface ICityController {

    City getCityById(long id);

    /**
     * Drops a location callback that is still waiting, so it is not called.
     */
    void requestLocation(OnRequestLocationFinishCallback locateCallback);

    void setArea(Area area);

    /**
     * The recent cities, most recent first.
     */
    List<City> getCityList();

    void startLocation(Context context, String sourceId, LoadConfig config, OnRequestLocationFinishCallback callback);

    void setCityId(long id);

    void switchCity(long cityId, Context context);

    void setSelectedArea(Area area);

    City findCityByAddress(AddressResult address);

    void setCurrentCity(City city);

    Area getCurrentArea();

    void changeCity(long cityId, Context context);

    boolean isLocating();

    City getCurrentCity();

    long getCityId();

    String getCityName();

    long getLocateCityId();

    long getLastCityId();

    boolean isCityLocated();

    boolean registerCityChangedListener(OnCityChangedListener listener);

    String getLocatedCityName();

    void addCityChangedListener(OnCityChangedListener listener);

    @Deprecated
    void locateCity(Context cxt, OnRequestLocationFinishCallback locateCallback);

    @Deprecated
    void locateCityWithConfig(Context cxt, LoadConfig config, OnRequestLocationFinishCallback locateCallback);

    void clearCity();

    interface OnCityChangedListener {
        void onCityChanged(long cityId);

        void onAreaChanged(Area area);

        /**
         * The stored city id changed without a full city switch.
         */
        void onCityIdChanged(long cityId);
    }

    /**
     * The address center's own listener; switches it started itself are not reported back to it.
     */
    interface OnCityChangedAddressCenterUseListener extends OnCityChangedListener {
    }

    interface OnRequestLocationFinishCallback {
        void onLocationSuccess(MtLocation location);

        void onLocationFailed();
    }

    /**
     * Also told the reverse-geocoded address once it is known (null when it could not be found).
     */
    interface OnRequestAddressResultFinishCallback extends OnRequestLocationFinishCallback {
        void onAddressResult(AddressResult addressResult);
    }

    /**
     * Told only the located city id, or that no city could be located.
     */
    interface OnRequestLocateCityFinishCallback {
        void onCityLocated(long cityId);

        void onLocateFailed();
    }
}
