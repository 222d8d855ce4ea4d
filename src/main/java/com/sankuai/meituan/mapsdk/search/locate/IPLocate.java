/*
 * Holds one result record whose fields Gson fills from JSON under the keys named in the
 * SerializedName annotations, and which Android can flatten into a Parcel to pass between
 * components. The outer object owns five nested values: a coordinate record (IPLocation), an
 * address record (IPReverseAddress), two CityStation values read from different JSON keys, and an
 * IPProfile. Each class writes its fields in a fixed order in writeToParcel and reads them back in
 * the same order in its Parcel constructor, and the outer class delegates each nested value to
 * that value's own Parcelable code. Getters and setters expose every field, and toString prints
 * the whole tree by calling the nested toString methods.
 */
package com.sankuai.meituan.mapsdk.search.locate;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class IPLocate implements Parcelable {
  /**
   * The Parcelable framework finds this field by name and uses it to rebuild instances;
   * createFromParcel hands the Parcel to the protected constructor, and newArray only allocates an
   * empty typed array.
   */
  public static final Creator<IPLocate> CREATOR = new Creator<IPLocate>() {
    @Override public IPLocate createFromParcel(Parcel source) {
      return new IPLocate(source);
    }

    @Override public IPLocate[] newArray(int size) {
      return new IPLocate[size];
    }
  };

  /**
   * Reads exactly what writeToParcel writes, in the same order: one string, then five nested
   * parcelables. Each nested value is read with its own class's loader so the framework can
   * resolve the nested class. A nested value written as null comes back as null, so any getter
   * here may return null.
   */
  protected IPLocate(Parcel in) {
    identity = in.readString();
    ipLocation = in.readParcelable(IPLocation.class.getClassLoader());
    ipReverseAddress = in.readParcelable(IPReverseAddress.class.getClassLoader());
    mtCityStation = in.readParcelable(CityStation.class.getClassLoader());
    dpCityStation = in.readParcelable(CityStation.class.getClassLoader());
    ipProfile = in.readParcelable(IPProfile.class.getClassLoader());
  }

  /**
   * The write order must stay identical to the read order in the constructor above; adding,
   * removing or reordering a field on only one side shifts every later read.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(identity);
    dest.writeParcelable(ipLocation, flags);
    dest.writeParcelable(ipReverseAddress, flags);
    dest.writeParcelable(mtCityStation, flags);
    dest.writeParcelable(dpCityStation, flags);
    dest.writeParcelable(ipProfile, flags);
  }

  /**
   * Returning 0 declares that the flattened data holds no file descriptors.
   */
  @Override public int describeContents() {
    return 0;
  }

  public static class IPLocation implements Parcelable {
    public static final Creator<IPLocation> CREATOR = new Creator<IPLocation>() {
      @Override public IPLocation createFromParcel(Parcel source) {
        return new IPLocation(source);
      }

      @Override public IPLocation[] newArray(int size) {
        return new IPLocation[size];
      }
    };

    /**
     * Reads four doubles in the order lng, lat, acc, score, matching writeToParcel below.
     */
    protected IPLocation(Parcel in) {
      lng = in.readDouble();
      lat = in.readDouble();
      acc = in.readDouble();
      score = in.readDouble();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeDouble(lng);
      dest.writeDouble(lat);
      dest.writeDouble(acc);
      dest.writeDouble(score);
    }

    @Override public int describeContents() {
      return 0;
    }

    /**
     * Only lng and lat carry explicit JSON keys; acc and score have no annotation, so under Gson's
     * default naming their keys are the field names themselves.
     */
    @SerializedName("lng") private double lng;
    @SerializedName("lat") private double lat;
    private double acc;
    private double score;

    public double getAcc() {
      return acc;
    }

    public double getLat() {
      return lat;
    }

    public double getLng() {
      return lng;
    }

    public double getScore() {
      return score;
    }

    public void setAcc(double acc) {
      this.acc = acc;
    }

    public void setLat(double lat) {
      this.lat = lat;
    }

    public void setLng(double lng) {
      this.lng = lng;
    }

    public void setScore(double score) {
      this.score = score;
    }

    /**
     * Prints the raw double values, e.g. lng=116.4 and lat=39.9 give "IPLocation{lng=116.4,
     * lat=39.9, acc=0.0, score=0.0}" when acc and score were never set.
     */
    @Override public String toString() {
      return "IPLocation{" +
          "lng=" + lng +
          ", lat=" + lat +
          ", acc=" + acc +
          ", score=" + score +
          '}';
    }
  }

  public static class IPReverseAddress implements Parcelable {
    public static final Parcelable.Creator<IPReverseAddress> CREATOR =
        new Parcelable.Creator<IPReverseAddress>() {
          @Override public IPReverseAddress createFromParcel(Parcel source) {
            return new IPReverseAddress(source);
          }

          @Override public IPReverseAddress[] newArray(int size) {
            return new IPReverseAddress[size];
          }
        };

    /**
     * Reads six strings in the order country, province, city, areaCode, district, adCode. The
     * values read replace the "" initial values of the fields, so a field that was set to null
     * before writing comes back as null.
     */
    protected IPReverseAddress(Parcel in) {
      country = in.readString();
      province = in.readString();
      city = in.readString();
      areaCode = in.readString();
      district = in.readString();
      adCode = in.readString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(country);
      dest.writeString(province);
      dest.writeString(city);
      dest.writeString(areaCode);
      dest.writeString(district);
      dest.writeString(adCode);
    }

    @Override public int describeContents() {
      return 0;
    }

    /**
     * The "" initial values take effect only when an instance is built through this constructor
     * path's field initializers; later assignments, including from the Parcel constructor,
     * overwrite them.
     */
    @SerializedName("country") private String country = "";
    @SerializedName("province") private String province = "";
    @SerializedName("city") private String city = "";
    /**
     * The JSON keys are all lowercase ("areacode", "adcode") while the Java fields are camelCase;
     * the annotations bridge the two, so renaming a field does not change its key.
     */
    @SerializedName("areacode") private String areaCode = "";
    @SerializedName("district") private String district = "";
    @SerializedName("adcode") private String adCode = "";

    public String getAdCode() {
      return adCode;
    }

    public String getAreaCode() {
      return areaCode;
    }

    public String getCity() {
      return city;
    }

    public String getCountry() {
      return country;
    }

    public String getDistrict() {
      return district;
    }

    public String getProvince() {
      return province;
    }

    public void setAdCode(String adCode) {
      this.adCode = adCode;
    }

    public void setAreaCode(String areaCode) {
      this.areaCode = areaCode;
    }

    public void setCity(String city) {
      this.city = city;
    }

    public void setCountry(String country) {
      this.country = country;
    }

    public void setDistrict(String district) {
      this.district = district;
    }

    public void setProvince(String province) {
      this.province = province;
    }

    @Override public String toString() {
      return "IPReverseAddress{" +
          "country='" + country + '\'' +
          ", province='" + province + '\'' +
          ", city='" + city + '\'' +
          ", areaCode='" + areaCode + '\'' +
          ", district='" + district + '\'' +
          ", adCode='" + adCode + '\'' +
          '}';
    }
  }

  /**
   * The same type serves both station fields of the outer class; only the JSON key decides which
   * one a given object fills.
   */
  public static class CityStation implements Parcelable {
    public static final Parcelable.Creator<CityStation> CREATOR =
        new Parcelable.Creator<CityStation>() {
          @Override public CityStation createFromParcel(Parcel source) {
            return new CityStation(source);
          }

          @Override public CityStation[] newArray(int size) {
            return new CityStation[size];
          }
        };

    /**
     * Reads a long id and then a string name, matching writeToParcel.
     */
    protected CityStation(Parcel in) {
      id = in.readLong();
      name = in.readString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(id);
      dest.writeString(name);
    }

    @Override public int describeContents() {
      return 0;
    }

    @SerializedName("id") private long id;
    @SerializedName("name") private String name = "";

    public long getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public void setId(long id) {
      this.id = id;
    }

    public void setName(String name) {
      this.name = name;
    }

    @Override public String toString() {
      return "CityStation{" +
          "id=" + id +
          ", name='" + name + '\'' +
          '}';
    }
  }

  public static class IPProfile implements Parcelable {
    public static final Parcelable.Creator<IPProfile> CREATOR = new Parcelable.Creator<IPProfile>() {
      @Override public IPProfile createFromParcel(Parcel source) {
        return new IPProfile(source);
      }

      @Override public IPProfile[] newArray(int size) {
        return new IPProfile[size];
      }
    };

    /**
     * Flattens to a single string, so its read and write each touch one field.
     */
    protected IPProfile(Parcel in) {
      isp = in.readString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(isp);
    }

    @Override public int describeContents() {
      return 0;
    }

    @SerializedName("isp") private String isp = "";

    public String getIsp() {
      return isp;
    }

    public void setIsp(String isp) {
      this.isp = isp;
    }

    @Override public String toString() {
      return "IPProfile{" +
          "isp='" + isp + '\'' +
          '}';
    }
  }

  /**
   * JSON keys for the outer object use snake_case, while the Java fields use camelCase.
   */
  @SerializedName("identity") private String identity;
  @SerializedName("ip_location") private IPLocation ipLocation;
  @SerializedName("ip_reverse_address") private IPReverseAddress ipReverseAddress;
  /**
   * Both station fields share the CityStation type and differ only in their JSON key and in their
   * position in the Parcel, fourth and fifth after the identity string.
   */
  @SerializedName("mt_city_station") private CityStation mtCityStation;
  @SerializedName("dp_city_station") private CityStation dpCityStation;
  @SerializedName("ip_profile") private IPProfile ipProfile;

  public CityStation getDpCityStation() {
    return dpCityStation;
  }

  public String getIdentity() {
    return identity;
  }

  public IPLocation getIpLocation() {
    return ipLocation;
  }

  public IPProfile getIpProfile() {
    return ipProfile;
  }

  public IPReverseAddress getIpReverseAddress() {
    return ipReverseAddress;
  }

  public CityStation getMtCityStation() {
    return mtCityStation;
  }

  public void setDpCityStation(CityStation dpCityStation) {
    this.dpCityStation = dpCityStation;
  }

  public void setIdentity(String identity) {
    this.identity = identity;
  }

  public void setIpLocation(IPLocation ipLocation) {
    this.ipLocation = ipLocation;
  }

  public void setIpProfile(IPProfile ipProfile) {
    this.ipProfile = ipProfile;
  }

  public void setIpReverseAddress(IPReverseAddress ipReverseAddress) {
    this.ipReverseAddress = ipReverseAddress;
  }

  public void setMtCityStation(CityStation mtCityStation) {
    this.mtCityStation = mtCityStation;
  }

  /**
   * Nested values print through their own toString; a nested value that is null prints as the text
   * "null".
   */
  @Override public String toString() {
    return "IPLocate{" +
        "identity='" + identity + '\'' +
        ", ipLocation=" + ipLocation +
        ", ipReverseAddress=" + ipReverseAddress +
        ", mtCityStation=" + mtCityStation +
        ", dpCityStation=" + dpCityStation +
        ", ipProfile=" + ipProfile +
        '}';
  }
}
