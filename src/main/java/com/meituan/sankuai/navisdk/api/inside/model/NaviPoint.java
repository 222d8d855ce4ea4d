/*
 * Represents a named navigation point whose coordinate lives in a NaviLatLng for the TBT engine,
 * with a map LatLng built lazily from it and cached. Every constructor and setTbtLatLng leave the
 * NaviLatLng non-null by replacing null with a default instance, and setTbtLatLng clears the cache
 * so getLatLng rebuilds it. Parcel writing and reading must follow the same field order, and
 * subclasses append their own fields after it. Equality and hashing depend on the coordinate, name
 * and ids, not on direction, distance or road condition.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.map.navi.naviengine.model.NaviLatLng;
import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.tbt.model.NaviRoadConditionType;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class NaviPoint implements Parcelable {

    /**
     * Lets Android rebuild a NaviPoint from a Parcel through the protected Parcel constructor.
     */
    public static final Creator<NaviPoint> CREATOR = new Creator<NaviPoint>() {
        public NaviPoint createFromParcel(Parcel parcel) {
            return new NaviPoint(parcel);
        }

        public NaviPoint[] newArray(int size) {
            return new NaviPoint[size];
        }
    };
    @NonNull
    protected NaviLatLng mTbtLatLng;
    /**
     * Lazy cache filled by getLatLng and cleared by setTbtLatLng; this, not the TBT coordinate, is
     * what gets written to a Parcel.
     */
    protected LatLng mLatLng;

    protected String mPointName;
    protected String mPointId;
    protected String mEncryptedPointId;
    /**
     * Starts at -1 until a constructor or setDirection gives a value.
     */
    protected double mDirection = -1;
    private float distanceToEnd;
    private NaviRoadConditionType roadConditionType;
    private boolean isTrafficPoint = false;

    public NaviPoint(@NonNull NaviLatLng latLng) {
        mTbtLatLng = latLng;
        if (mTbtLatLng == null) {
            mTbtLatLng = new NaviLatLng();
        }
    }

    public NaviPoint(double latitude, double longitude, String name) {
        mTbtLatLng = new NaviLatLng(latitude, longitude);
        mPointName = name;
    }

    public NaviPoint(double latitude, double longitude) {
        mTbtLatLng = new NaviLatLng(latitude, longitude);
    }

    /**
     * Fills both coordinate fields directly so getLatLng needs no rebuild, and narrows
     * distanceToEnd to float; road condition stays null.
     */
    public NaviPoint(ApiClass.NaviRouteNode routeNode) {
        mLatLng = new LatLng(routeNode.mTbtLatLng.latitude, routeNode.mTbtLatLng.longitude);
        mTbtLatLng = new NaviLatLng(routeNode.mTbtLatLng.latitude, routeNode.mTbtLatLng.longitude);
        mPointName = routeNode.mPointName;
        mPointId = routeNode.mPointId;
        mEncryptedPointId = routeNode.mEncryptedPointId;
        mDirection = routeNode.mDirection;
        distanceToEnd = (float) routeNode.distanceToEnd;
        isTrafficPoint = routeNode.isTrafficPoint;
    }

    /**
     * Reads in the order writeToParcel writes; the TBT coordinate is rebuilt from the parceled
     * LatLng, and a null LatLng gives a default NaviLatLng. Road condition and the traffic flag
     * are not in the parcel, so they come back as null and false.
     */
    protected NaviPoint(Parcel in) {
        mLatLng = in.readParcelable(LatLng.class.getClassLoader());
        mPointName = in.readString();
        mPointId = in.readString();
        mEncryptedPointId = in.readString();
        mDirection = in.readDouble();
        distanceToEnd = in.readFloat();
        if (mLatLng != null) {
            mTbtLatLng = new NaviLatLng(mLatLng.latitude, mLatLng.longitude);
        }
        if (mTbtLatLng == null) {
            mTbtLatLng = new NaviLatLng();
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        // Exact class match, so a NaviPoint never equals a NaviRouteNode at the same place with
        // the same name.
        if (obj == null || getClass() != obj.getClass()) return false;
        NaviPoint location = (NaviPoint) obj;

        // Compares the coordinate from getLatLng, name, id and encrypted id. Direction, distance,
        // road condition and the traffic flag are ignored.
        return Objects.equals(getLatLng(), location.getLatLng()) && Objects.equals(mPointName, location.mPointName) &&
                Objects.equals(mPointId, location.mPointId) && Objects.equals(mEncryptedPointId, location.mEncryptedPointId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取点的经纬度坐标
     *
     * @return LatLng 点位坐标
     */
    @NonNull
    public LatLng getLatLng() {
        // Builds the map coordinate once from the TBT coordinate and reuses it until setTbtLatLng
        // resets the cache.
        if (mLatLng == null && mTbtLatLng != null) {
            mLatLng = new LatLng(mTbtLatLng.getLatitude(), mTbtLatLng.getLongitude());
        }
        return mLatLng;
    }

    /**
     * 返回导航TBT内部使用的坐标系
     *
     * @return NaviLatLng 点位坐标
     */
    @NonNull
    public NaviLatLng getTbtLatLng() {
        return mTbtLatLng;
    }

    /**
     * 设置导航TBT内部使用的坐标系
     */
    public void setTbtLatLng(@NonNull NaviLatLng latLng) {
        // Clearing the cache first keeps getLatLng from returning the previous coordinate after
        // the change.
        mLatLng = null;
        mTbtLatLng = latLng;
        if (mTbtLatLng == null) {
            mTbtLatLng = new NaviLatLng();
        }
    }

    /**
     * 获取点的纬度
     *
     * @return double 纬度
     */
    public double getLat() {
        return mTbtLatLng.getLatitude();
    }

    /**
     * 获取点的经度
     *
     * @return double 经度
     */
    public double getLng() {
        return mTbtLatLng.getLongitude();
    }

    /**
     * 获取点的名字
     *
     * @return String 点坐标名字
     */
    public String getPointName() {
        return mPointName;
    }

    public String getPointId() {
        return mPointId;
    }

    public String getEncryptedPointId() {
        return mEncryptedPointId;
    }

    public double getDirection(){
        return mDirection;
    }

    public void setDirection(double direction){
        this.mDirection = direction;
    }


    public float getDistanceToEnd() {
        return distanceToEnd;
    }

    public void setDistanceToEnd(float distanceToEnd) {
        this.distanceToEnd = distanceToEnd;
    }

    public NaviRoadConditionType getRoadConditionType() {
        return roadConditionType;
    }

    public void setRoadConditionType(NaviRoadConditionType roadConditionType) {
        this.roadConditionType = roadConditionType;
    }

    public void setPointId(String pointId) {
        this.mPointId = pointId;
    }

    public void setEncryptedPointId(String encryptedPointId) {
        this.mEncryptedPointId = encryptedPointId;
    }

    public void setPointName(String mPointName) {
        this.mPointName = mPointName;
    }

    public boolean isTrafficPoint() {
        return isTrafficPoint;
    }

    public void setIsTrafficPoint(boolean trafficPoint) {
        isTrafficPoint = trafficPoint;
    }

    public boolean isSameLatLng(NaviPoint other) {
        // A null point is never the same location.
        if (other == null) {
            return false;
        }
        // Each axis must differ by less than 1e-10 degrees; 31.0 and 31.00000000005 differ by
        // 5e-11, so they count as the same.
        return (Math.abs(getLng() - other.getLng()) < 1.0E-10d)
                && (Math.abs(getLat() - other.getLat()) < 1.0E-10d);
    }

    /**
     * 转为点经纬度坐标形式
     *
     * @return String
     */
    public String toStringLatLng() {
        // Joins latitude and longitude with a comma using default double formatting, e.g.
        // "31.2,121.5".
        return getLat() + "," + getLng();
    }

    /**
     * 转为点参数形式
     *
     * @return String
     */
    public String toStringNode() {
        // Builds an object with lat, lng and name keys; a null name drops its key, and a NaN or
        // infinite coordinate makes put throw, which is caught so the method returns null.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", getLat());
            jsonObject.put("lng", getLng());
            jsonObject.put("name", mPointName);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        // Can therefore return null when the JSON build fails.
        return this.toStringNode();
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Called first so mLatLng is filled from the TBT coordinate before it is written;
        // otherwise a point whose getLatLng was never called would parcel a null LatLng.
        getLatLng();
        dest.writeParcelable(mLatLng, flags);
        dest.writeString(mPointName);
        dest.writeString(mPointId);
        dest.writeString(mEncryptedPointId);
        dest.writeDouble(mDirection);
        dest.writeFloat(distanceToEnd);
    }

    @Override
    public int hashCode() {
        // Hashes fewer fields than equals compares, which still keeps equal points hashing alike
        // since both use the coordinate, name and id.
        return Objects.hash(getLatLng(), mPointName, mPointId);
    }

}
