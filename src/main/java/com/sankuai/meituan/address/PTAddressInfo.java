/*
 * Holds one address record: city, area, business area, coordinates, identifiers, POI contact
 * fields, tags and source. Gson maps it to and from JSON, with addressId and addressEncrypId under
 * the names id and encryptId, and toString prints that JSON. equals matches by addressType and
 * city, then by area or by text and coordinates depending on the type's level; isValidAddress
 * requires text plus non-zero coordinates.
 */
package com.sankuai.meituan.address;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.base.Consts;

import java.util.List;

@Keep
public class PTAddressInfo {
    public static final String CHANNEL_PT = "pt";
    /**
     * Float tolerance for coordinate comparisons; widened to double it is about 1e-6 degrees.
     */
    static final float DOUBLE_ACCURACY = 0.000001f;
    // 地址所属城市id
    public long cityId;
    // 地址所属城市名称
    public String cityName = "";
    // 地址所属城市区（副城市id）
    public long areaId = 0;
    // 地址所属城市区（副城市名称）
    public String areaName = "";
    // 地址所属商圈id
    public String businessAreaId = "";
    // 地址所属商圈
    public String businessAreaName = "";
    // 所选地址名称
    public String address = "";
    // 当前地址实际经纬度
    public double latitude, longitude;
    // 当前地址精度
    public float accuracy;
    // 地址id
    @SerializedName("id")
    public long addressId;
    // 地址加密id
    @SerializedName("encryptId")
    public String addressEncrypId;
    public int addressType = 0;
    // 地址创建时间
    public long createTime;
    // 门牌号
    public String houseNumber;
    public String extraData;
    // 对应 POI 的 Gson: 美团坐标体系下的 poiId
    public String mtPoiId;
    // 对应 POI 的 Gson: 代表 poi 的 name
    public String name;
    // 对应 POI 的 Gson: 电话号码
    public String phone;
    // 对应 POI 的 Gson: 联系人称谓
    public String gender;
    // 地址标签列表
    public List<JsonObject> addressTagList;
    public String categoryMappingType;
    public String mapCategory;
    public PTAddressSource sourceType = PTAddressSource.SOURCE_TYPE_USER_CHOOSE;
    public AddressTag addressTag;
    public String channel = "";
    public boolean fromLocate;
    public String regeoDetail;
    @Nullable
    public LocationInfo locationInfo;

    public int changeType;
    private static final String EMPTY_JSON = "";

    @Override
    public boolean equals(@Nullable Object obj) {
        // The class check comes first, so a subclass instance never equals a PTAddressInfo.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        if (this == obj) {
            return true;
        }
        PTAddressInfo other = (PTAddressInfo) obj;
        if (other.addressType != addressType) {
            return false;
        }

        // Both cityIds must be positive and equal; two distinct objects with cityId 0 are never
        // equal.
        if (other.cityId > 0 && cityId > 0 && other.cityId == cityId) {
            // The level is taken from other's addressType, which already equals this one's.
            if (PTAddressType.isCityLevelType(other.addressType)) {
                return true;
            } else if (PTAddressType.isAreaLevelType(other.addressType)) {
                return other.areaId == areaId;
            } else {
                // Below area level, equality needs a non-empty identical address and coordinates
                // within DOUBLE_ACCURACY, e.g. latitudes 31.2300000 and 31.2300005 match.
                return !TextUtils.isEmpty(other.address) && TextUtils.equals(other.address, address)
                        && Math.abs(other.latitude - latitude) <= DOUBLE_ACCURACY
                        && Math.abs(other.longitude - longitude) <= DOUBLE_ACCURACY;
            }
        }
        return false;
    }

    public boolean isValidAddress() {
        // Near-zero coordinates count as unset, so a point with latitude 0.0000005 is invalid even
        // with an address.
        return !TextUtils.isEmpty(address) && Math.abs(latitude) > DOUBLE_ACCURACY && Math.abs(longitude) > DOUBLE_ACCURACY;
    }

    @Keep
    public static class LocationInfo {
        public String formattedDetailId = "";
    }

    @Keep
    public static class AddressTag {
        public String tagName;
        public int tagId;
    }

    @Override
    public String toString() {
        try {
            return Consts.GSON.toJson(this);
        } catch (Exception e) {
            // 异常时返回空字符串
        }
        // A serialization failure yields an empty string instead of an exception.
        return EMPTY_JSON;
    }
}
