/*
 * Location message holding latitude, longitude, an address and a place name, typed 9 by the
 * constructor. The coordinates default to 0, so an unset message reads as the point 0,0, and the
 * strings default to empty.
 */
package com.sankuai.xm.im.message.bean;

/**
 * GPS消息
 *
 */
public class GPSMessage extends IMMessage {

    // 纬度
    private double latitude = 0;
    // 经度
    private double longitude = 0;
    // 地址
    private String address = "";
    // 地址名称
    private String name = "";


    public GPSMessage() {
        super();
        this.setMsgType(9);
    }

    @Override
    public void copyTo(IMMessage newMsg) {
        // Base fields first, then the four location fields when the target is a GPSMessage.
        super.copyTo(newMsg);
        if (!(newMsg instanceof GPSMessage)) {
            return;
        }

        GPSMessage msg = (GPSMessage)newMsg;
        msg.latitude = latitude;
        msg.longitude = longitude;
        msg.address = address;
        msg.name = name;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
