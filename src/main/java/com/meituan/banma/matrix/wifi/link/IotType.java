/*
 * Device categories, each with a fixed integer code.
 */
package com.meituan.banma.matrix.wifi.link;

import androidx.annotation.Keep;

@Keep
public enum  IotType {

    IOT_WIFI(1),
    IOT_BLE(2),
    IOT_BICYCLE(3),
    IOT_HELMET(4),
    IOT_PHONE(5),
    IOT_SENSOR(6),

    ;

    private int value;

    IotType(int v) {
        this.value = v;
    }

    /**
     * LinkServiceMethod writes this code as equipmentType.
     */
    public int getValue() {
        return value;
    }
}
