package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;

/**
 * The car being navigated, for routes that respect plate-number and vehicle-type restrictions.
 * Filled from the host's JSON.
 */
@Keep
public class CarInfo {
    private String carNumber;
    private int carType;
    private boolean restriction;

    public String getCarNumber() {
        return carNumber;
    }

    public int getCarType() {
        return carType;
    }

    /**
     * Whether the route has to avoid roads the car may not use.
     */
    public boolean getRestriction() {
        return restriction;
    }

}
