/*
 * Holds the app id, user uuid and city id that LocateLogCollectManager.init receives; the fields
 * are final and only read back. The constructor takes the uuid before the city id.
 */
package com.meituan.android.common.pos.logcollect;

/**
 *  uuid: 用户uuid
 *  city_id: 用户cityid
 *  appid: 应用id
 *
 */
public class LogCollectBaseData {

    public LogCollectBaseData(int appId, String uuid,  String citiId) {
        this.appId = appId;
        this.cityId = citiId;
        this.uuid = uuid;
    }

    public int getAppId() {
        return appId;
    }

    public String getCityId() {
        return cityId;
    }

    public String getUuid() {
        return uuid;
    }

    private final int appId;
    private final String cityId;
    private final String uuid;

    @Override
    public String toString() {
        return "appid:"+appId+" uuid:"+uuid+" cityid:"+cityId;
    }
}
