/*
 * Process-wide holder of city, location, user and session values, reached through getInstance.
 * Each synchronized setter first writes the value into the shared MainBoardBundle under a fixed
 * string key and then into the public field of the same name. The bundle pushes the stored value
 * to a subject for that key, but only if one already exists. The get*Observable methods return an
 * observable injected through the matching set*Observable method, or else they fetch the bundle's
 * subject for the key and cache it. Writing a public field directly updates neither the bundle nor
 * any subscriber, so changes have to go through the setters.
 */
package com.dianping.mainboard;

import android.location.Location;
import android.text.TextUtils;

import rx.Observable;

/**
 * 主数据，保存城市、定位、用户等全局数据，变化通过订阅对象通知。
 */
public class MainBoard {

    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
    public static final int STATUS_4 = 4;
    public static final int STATUS_5 = 5;
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    public static final int CODE_88 = 88;
    /**
     * These strings are the bundle keys, and getValue accepts the same strings, e.g.
     * getValue("cityId") returns the Long stored by setCityId.
     */
    private static final String IS_LOGIN_KEY = "isLogin";
    private static final String CITY_ID_KEY = "cityId";
    private static final String CITY_NAME_KEY = "cityName";
    private static final String CITY_SPELL_NAME_KEY = "citySpellName";
    private static final String LOCATED_CITY_ID_KEY = "locatedCityId";
    private static final String LOCATED_CITY_NAME_KEY = "locatedCityName";
    private static final String LOCATED_CITY_SPELL_NAME_KEY = "locatedCitySpellName";
    private static final String LAT_KEY = "lat";
    private static final String LNG_KEY = "lng";
    private static final String LAT84_KEY = "lat84";
    private static final String LNG84_KEY = "lng84";
    private static final String OFFSET_LAT_KEY = "offsetLat";
    private static final String OFFSET_LNG_KEY = "offsetLng";
    private static final String DP_ID_KEY = "dpID";
    private static final String USER_ID_KEY = "userId";
    private static final String USER_NAME_KEY = "userName";
    private static final String USER_IDENTIFIER_KEY = "userIdentifier";
    private static final String USER_AVATAR_KEY = "userAvatar";
    private static final String TOKEN_KEY = "token";
    private static final String PUSH_TOKEN_KEY = "pushToken";
    private static final String LOCATION_KEY = "location";
    private static final String NETWORK_STATUS_KEY = "networkStatus";
    private static final String MAGIC_NUMBER_KEY = "magicNumber";
    private static final String PLATFORM_TYPE_KEY = "platformType";
    private static final String PHONE_NUMBER_KEY = "phoneNumber";
    private static MainBoard instance;

    public long cityId;
    public String cityName;
    private String citySpellName;
    public long locatedCityId;
    public String locatedCityName;
    private String locatedCitySpellName;
    public double lat;
    public double lng;
    public double lat84;
    public double lng84;
    public double offsetLat;
    public double offsetLng;
    public String dpId;
    public long userId;
    public String userName;
    /**
     * Starts as "0", the same value setUserIdentifier stores for empty input, so the field is
     * never null or empty.
     */
    public String userIdentifier = "0";
    public String userAvatar;
    public String token;
    public String pushToken;
    public Location location;
    public boolean isLogin;
    public int networkStatus;
    public int magicNumber;
    public int platformType;
    public String phoneNumber;
    /**
     * The same MainBoardBundle instance that every MainBoard value and subject goes through.
     */
    private MainBoardBundle bundle = MainBoardBundle.getInstance();
    private UnionIDInterface unionIdInterface;
    /** cityId变化的订阅对象 */
    private Observable<Long> cityIdObservable;
    /** dpID变化的订阅对象 */
    private Observable<String> dpIdObservable;
    /** location变化的订阅对象 */
    private Observable<Location> locationObservable;
    /** network变化的订阅对象 */
    private Observable<Integer> networkStatusObservable;
    /** pushToken变化的订阅对象 */
    private Observable<String> pushTokenObservable;
    /** token变化的订阅对象 */
    private Observable<String> tokenObservable;
    private Observable<Long> userIdObservable;
    private Observable<String> userIdentifierObservable;

    /**
     * The JVM initializes MainBoardHolder once, on the first call here, and that creates the
     * single instance.
     */
    public static final MainBoard getInstance() {
        return MainBoardHolder.instance;
    }

    /**
     * 设置位置的观察对象
     */
    public void setLocationObservable(Observable<Location> observable) {
        // An observable injected here is returned by getLocationObservable instead of the bundle's
        // subject. Setting null makes the next getter fall back to the bundle subject and cache
        // it. The other set*Observable methods work the same way for their keys.
        locationObservable = observable;
    }

    /**
     * 设置网络状态的观察对象
     */
    public void setNetworkStatusObservable(Observable<Integer> observable) {
        networkStatusObservable = observable;
    }

    /**
     * 设置推送号的观察对象
     */
    public void setPushTokenObservable(Observable<String> observable) {
        pushTokenObservable = observable;
    }

    /**
     * 设置Token的观察对象
     */
    public void setTokenObservable(Observable<String> observable) {
        tokenObservable = observable;
    }


    /**
     * 外部传入unionId的接口
     */
    public void setUnionIdInterface(UnionIDInterface uidi) {
        unionIdInterface = uidi;
    }

    /**
     * 设置userId的观察对象
     */
    public void setUserIdObservable(Observable<Long> observable) {
        userIdObservable = observable;
    }

    public void setUserIdentifierObservable(Observable<String> observable) {
        userIdentifierObservable = observable;
    }

    public synchronized String getCitySpellName() {
        return citySpellName;
    }

    /**
     * Returns the raw bundle value, or null if the key was never set. Numeric values come back
     * boxed, e.g. a Long for "userId".
     */
    public synchronized Object getValue(String key) {
        return bundle.get(key);
    }

    public synchronized String getLocatedCitySpellName() {
        return locatedCitySpellName;
    }

    public void setCityIdObservable(Observable<Long> observable) {
        cityIdObservable = observable;
    }

    public void setDpIdObservable(Observable<String> observable) {
        dpIdObservable = observable;
    }

    /**
     * putString skips both the write and the notification when the new name equals the stored one.
     */
    public synchronized void setLocatedCitySpellName(String spellName) {
        bundle.putString(LOCATED_CITY_SPELL_NAME_KEY, spellName);
        locatedCitySpellName = spellName;
    }

    /**
     * 设置位置
     */
    public synchronized void setLocation(Location loc) {
        // putParcelable has no equality check, so every call emits to location subscribers, even
        // with the same Location. Subscribers run synchronously inside this call, before the field
        // below is updated, so reading the location field from a subscriber shows the old value.
        bundle.putParcelable(LOCATION_KEY, loc);
        location = loc;
    }

    /**
     * 魔术数字
     */
    public synchronized void setMagicNumber(int magicNumber) {
        bundle.putInt(MAGIC_NUMBER_KEY, magicNumber);
        this.magicNumber = magicNumber;
    }

    /**
     * 设置网络状态
     */
    public synchronized void setNetworkStatus(int networkStatus) {
        bundle.putInt(NETWORK_STATUS_KEY, networkStatus);
        this.networkStatus = networkStatus;
    }

    public synchronized void setOffsetLat(double offsetLat) {
        bundle.putDouble(OFFSET_LAT_KEY, offsetLat);
        this.offsetLat = offsetLat;
    }

    public synchronized void setOffsetLng(double offsetLng) {
        bundle.putDouble(OFFSET_LNG_KEY, offsetLng);
        this.offsetLng = offsetLng;
    }

    public synchronized void setPhoneNumber(String phoneNumber) {
        bundle.putString(PHONE_NUMBER_KEY, phoneNumber);
        this.phoneNumber = phoneNumber;
    }

    /**
     * 本机类型
     */
    public synchronized void setPlatformType(int platformType) {
        bundle.putInt(PLATFORM_TYPE_KEY, platformType);
        this.platformType = platformType;
    }

    /**
     * 设置推送号
     */
    public synchronized void setPushToken(String pushToken) {
        bundle.putString(PUSH_TOKEN_KEY, pushToken);
        this.pushToken = pushToken;
    }

    /**
     * 设置token
     */
    public synchronized void setToken(String token) {
        bundle.putString(TOKEN_KEY, token);
        this.token = token;
    }

    /** 头像 */
    public synchronized void setUserAvatar(String userAvatar) {
        bundle.putString(USER_AVATAR_KEY, userAvatar);
        this.userAvatar = userAvatar;
    }

    /**
     * 用户id
     */
    @Deprecated
    public synchronized void setUserId(long userId) {
        bundle.putLong(USER_ID_KEY, userId);
        this.userId = userId;
    }

    /**
     * Null or "" is stored as "0". Because putString skips equal values, repeated empty calls
     * after the first emit nothing.
     */
    public synchronized void setUserIdentifier(String userIdentifier) {
        if (TextUtils.isEmpty(userIdentifier)) {
            userIdentifier = "0";
        }
        bundle.putString(USER_IDENTIFIER_KEY, userIdentifier);
        this.userIdentifier = userIdentifier;
    }

    /** 用户名称 */
    public synchronized void setUserName(String userName) {
        bundle.putString(USER_NAME_KEY, userName);
        this.userName = userName;
    }

    /**
     * The bundle subject is a PublishSubject, so a subscriber gets only values set after it
     * subscribed. The subject is also created only by this first call, so earlier setCityId calls
     * reach no one.
     */
    public Observable<Long> getCityIdObservable() {
        return cityIdObservable == null ? (cityIdObservable = bundle.getObservable(CITY_ID_KEY)) : cityIdObservable;
    }

    public Observable<String> getDpIdObservable() {
        return dpIdObservable == null ? (dpIdObservable = bundle.getObservable(DP_ID_KEY)) : dpIdObservable;
    }

    /**
     * 获取位置的观察对象
     */
    public Observable<Location> getLocationObservable() {
        return locationObservable == null ? (locationObservable = bundle.getObservable(LOCATION_KEY)) : locationObservable;
    }

    /**
     * 获取网络状态的观察对象
     */
    public Observable<Integer> getNetworkStatusObservable() {
        return networkStatusObservable == null ? (networkStatusObservable = bundle.getObservable(NETWORK_STATUS_KEY)) : networkStatusObservable;
    }

    /**
     * 获取推送号的观察对象
     */
    public Observable<String> getPushTokenObservable() {
        return pushTokenObservable == null ? (pushTokenObservable = bundle.getObservable(PUSH_TOKEN_KEY)) : pushTokenObservable;
    }

    /**
     * 获取token的观察对象
     */
    public Observable<String> getTokenObservable() {
        return tokenObservable == null ? (tokenObservable = bundle.getObservable(TOKEN_KEY)) : tokenObservable;
    }

    /**
     * 通过外部接口获取unionId，未设置接口时返回null
     */
    public String getUnionId() {
        return unionIdInterface != null ? unionIdInterface.getUnionID() : null;
    }

    public Observable<Long> getUserIdObservable() {
        return userIdObservable == null ? (userIdObservable = bundle.getObservable(USER_ID_KEY)) : userIdObservable;
    }

    public Observable<String> getUserIdentifierObservable() {
        return userIdentifierObservable == null ? (userIdentifierObservable = bundle.getObservable(USER_IDENTIFIER_KEY)) : userIdentifierObservable;
    }

    /**
     * putLong emits only when the value changes, e.g. setCityId(1) twice produces a single
     * emission. The double and int setters such as setLat emit on every call, even when the value
     * is unchanged.
     */
    public synchronized void setCityId(long cityId) {
        bundle.putLong(CITY_ID_KEY, cityId);
        this.cityId = cityId;
    }

    public synchronized void setCityName(String cityName) {
        bundle.putString(CITY_NAME_KEY, cityName);
        this.cityName = cityName;
    }

    public synchronized void setCitySpellName(String citySpellName) {
        bundle.putString(CITY_SPELL_NAME_KEY, citySpellName);
        this.citySpellName = citySpellName;
    }

    public synchronized void setDpId(String dpId) {
        bundle.putString(DP_ID_KEY, dpId);
        this.dpId = dpId;
    }

    public synchronized void setLogin(boolean isLogin) {
        bundle.putBoolean(IS_LOGIN_KEY, isLogin);
        this.isLogin = isLogin;
    }

    public synchronized void setLat(double lat) {
        bundle.putDouble(LAT_KEY, lat);
        this.lat = lat;
    }

    public synchronized void setLat84(double lat84) {
        bundle.putDouble(LAT84_KEY, lat84);
        this.lat84 = lat84;
    }

    public synchronized void setLng(double lng) {
        bundle.putDouble(LNG_KEY, lng);
        this.lng = lng;
    }

    public synchronized void setLng84(double lng84) {
        bundle.putDouble(LNG84_KEY, lng84);
        this.lng84 = lng84;
    }

    public synchronized void setLocatedCityId(long locatedCityId) {
        bundle.putLong(LOCATED_CITY_ID_KEY, locatedCityId);
        this.locatedCityId = locatedCityId;
    }

    public synchronized void setLocatedCityName(String locatedCityName) {
        bundle.putString(LOCATED_CITY_NAME_KEY, locatedCityName);
        this.locatedCityName = locatedCityName;
    }

    /**
     * Private so that MainBoardHolder's single instance is the only one.
     */
    private MainBoard() {
    }

    /**
     * Supplied through setUnionIdInterface. getUnionId calls getUnionID on each request and keeps
     * no result.
     */
    public interface UnionIDInterface {

        String getUnionID();
    }

    private static class MainBoardHolder {
        private static final MainBoard instance = new MainBoard();
    }
}
