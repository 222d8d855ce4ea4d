/*
 * Immutable-looking record of one turn-by-turn message event, holding its type, extra value, time,
 * the location it was received at, the message body and a sequence index, with helpers to rebuild
 * the point and print the entry.
 */
package com.meituan.sankuai.navisdk.playback.data;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

@Keep
public class TbtMsgExtra extends BaseRecordData {
    public String type;   //消息类型
    public String extra;  //extra的值
    public long time;     //时间
    public double lat;      //调用时的点
    public double lng;      //调用时的点
    public String msg;    //下发消息体
    public int index;     //数据的顺序


    /**
     * The index is not set here and stays 0 until a caller assigns it.
     */
    public TbtMsgExtra(String type, long time, double lat, double lng, String msg, String extra){
        this.type = type;
        this.time = time;
        this.lat = lat;
        this.lng = lng;
        this.msg = msg;
        this.extra = extra;
    }

    /**
     * A new LatLng is created on every call from the two stored doubles.
     */
    public LatLng getLatLng(){
        return new LatLng(lat, lng);
    }

    @Override
    public String toString() {
        // The printed form covers type, time, coordinates, msg and index only.
        return "TbtMsgPlayback{" +
                "type=" + type +
                ", time=" + time +
                ", lat=" + lat +
                ", lng=" + lng +
                ", msg='" + msg + '\'' +
                ", index=" + index +
                '}';
    }
}
