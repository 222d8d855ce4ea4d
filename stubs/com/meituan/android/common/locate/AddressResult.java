// Stand-in for the locating SDK's reverse-geocoding result: city id and the address parts.
package com.meituan.android.common.locate;

public class AddressResult {
    private int cityId = -1;
    private String city;
    private String district;
    private String detail;
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
