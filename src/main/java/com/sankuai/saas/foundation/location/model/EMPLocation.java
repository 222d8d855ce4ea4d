/*
 * Holds either a successful MtLocation fix or a failure status code, and lets callers read the fix
 * without null checks. The MtLocation constructor always sets STATUS_OK, while the int constructor
 * stores the given status and leaves the location null. When no location is held, every numeric
 * getter returns -1 and getProvider returns null. A value of -1 can also be a real reading such as
 * altitude, so use getStatus or getLocation to tell the cases apart.
 */
package com.sankuai.saas.foundation.location.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.locate.MtLocation;

import java.io.Serializable;

/**
 * 定位响应结果
 */
@Keep
public class EMPLocation implements Serializable {

    /**
     * 状态码
     */
    public @interface StatusCode {
    }

    /**
     * 表示定位正常
     */
    public static final int STATUS_OK = 0;

    /**
     * 表示定位失败
     */
    public static final int STATUS_FAIL = -2;

    /**
     * 表示定位权限拒绝
     */
    public static final int STATUS_NO_PERMISSION = -1;

    /**
     * 表示定位超时
     */
    public static final int STATUS_TIMEOUT = -3;

    /**
     * Null when the object was built from a status code alone.
     */
    private MtLocation location;

    @StatusCode
       private int status;

    /**
     * Used for failures such as STATUS_NO_PERMISSION or STATUS_TIMEOUT; no location is attached.
     */
    public EMPLocation(@StatusCode final int status) {
        this.status = status;
    }

    /**
     * @param location MTLocation
     */
    public EMPLocation(final MtLocation location) {
        // A null location here still gives STATUS_OK, and the getters then return their fallbacks.
        this.location = location;
        this.status = STATUS_OK;
    }

    /**
     * 返回MTLocation的getAccuracy()返回精度
     *
     * @return 定位返回精度
     */
    public float getAccuracy() {
        return location != null ? location.getAccuracy() : -1;
    }

    /**
     * 返回MTLocation的getAltitude()返回海拔
     *
     * @return 定位返回海拔
     */
    public double getAltitude() {
        return location != null ? location.getAltitude() : -1;
    }

    /**
     * 返回MTLocation的getBearing()返回航向
     *
     * @return 定位返回航向
     */
    public float getBearing() {
        return location != null ? location.getBearing() : -1;
    }


    /**
     * 返回MTLocation的getLatitude()返回定位返回纬度
     *
     * @return 定位返回纬度
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : -1;
    }

    /**
     * 返回MTLocation的getLongitude()返回定位返回经度
     *
     * @return 定位经度
     */
    public double getLongitude() {
        return location != null ? location.getLongitude() : -1;
    }

    /**
     * 返回定位类型
     *
     * @return gps network
     */
    @Nullable
    public String getProvider() {
        return location != null ? location.getProvider() : null;
    }

    /**
     * 返回MTLocation的getSpeed()返回定位返回速度
     *
     * @return 定位速度
     */
    public float getSpeed() {
        return location != null ? location.getSpeed() : -1;
    }


    /**
     * 返回MTLocation的getTime()返回定位时间
     *
     * @return MTLocation的getTime()返回定位时间
     */
    public long getTime() {
        return location != null ? location.getTime() : -1;
    }

    @Nullable
    public MtLocation getLocation() {
        return location;
    }


     public int getStatus() {
        return status;
    }

    @Override
     public @NonNull
    String toString() {
        // Only a successful result with a location prints the fix; any other case prints the
        // status, e.g. Location[status:-3] for a timeout.
        if (status == STATUS_OK && location != null) {
            return location.toString();
        } else {
            return "Location[status:" + status + "]";
        }
    }
}
