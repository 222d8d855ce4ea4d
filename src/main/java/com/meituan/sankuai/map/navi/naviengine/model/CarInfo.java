/*
 * Mutable holder of a car number, an integer car type and a restriction flag.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class CarInfo {

    @Keep
    private String carNumber = "";

    @Keep
    private int carType = 0;

    /**
     * With the no-argument constructor the number is empty, the type is 0 and this flag is true,
     * so a default object reports a restriction until setRestriction(false) is called.
     */
    @Keep
    private boolean isRestriction = true;

    public CarInfo() {

    }

    public CarInfo(String carNumber, int carType, boolean isRestriction) {
        this.carNumber = carNumber;
        this.carType = carType;
        this.isRestriction = isRestriction;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public int getCarType() {
        return carType;
    }

    public boolean isRestriction() {
        return isRestriction;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    public void setRestriction(boolean restriction) {
        isRestriction = restriction;
    }
}
