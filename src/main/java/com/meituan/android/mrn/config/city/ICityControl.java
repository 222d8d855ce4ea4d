/*
 * Resolves city data by id and reports current and located city ids.
 */
package com.meituan.android.mrn.config.city;

public interface ICityControl {

  long INVALID_CITY_ID = -1L;

  CityData getCityData(long cityId);

  long getCurrentCityId();

  long getLocatedCityId();
}
