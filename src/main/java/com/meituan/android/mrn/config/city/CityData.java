/*
 * Holds one city's numeric id and display name as public fields.
 */
package com.meituan.android.mrn.config.city;

public class CityData {

  public long cityId;
  public String cityName;
}
