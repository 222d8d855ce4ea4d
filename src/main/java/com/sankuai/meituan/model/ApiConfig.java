/*
 * Keeps service base URLs in public static fields, which code can read directly or change at run
 * time. A static block gives every mutable field a default, and the setters then replace values.
 * Three setters (setApiHotelUrl, setDomainSuffix, setApiMobileUrl) rebuild several related fields
 * at once by joining prefixes and paths from Consts, while each other setter changes one field.
 * Setters act in call order, so a grouped setter run after a single-field setter overwrites the
 * earlier value.
 */
package com.sankuai.meituan.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ApiConfig {
  /**
   * These final constants are fixed at class load, and no setter changes them.
   */
  public static final String MPAY_BASE_URL = "http://mpay.service.example/mpay";
  public static final String AOP_BASE_URL = "http://aop.service.example";
  public static final String VERIFY_BASE_URL = "https://verify.service.example/";
  public static final String OPEN_GIS_BASE_URL = "http://open-gis.service.example";
  public static final String LVXING_BASE_URL = "http://lvxing.service.example";
  public static final String OPEN_SHOPPING_BASE_URL = "http://open.shopping.service.example";
  public static final String MAPI_UGC_URL = "http://mapi.reviews.example/mapi/ugcmtold";
  /**
   * Wrapped as unmodifiable, so calling put on it throws UnsupportedOperationException; a lookup
   * for a host that is not listed returns null.
   */
  public static final Map<String, String> SPDY_HOST_MAP;

  // Maps plain hosts to their SPDY counterparts.
  static {
    // The map is filled in a local HashMap first and only then wrapped, so no other reference to a
    // mutable copy leaves this block.
    Map<String, String> tmp = new HashMap<>();
    tmp.put("rpc.service.example", "rpc-spdy.service.example");
    tmp.put("open.service.example", "open-spdy.service.example");
    tmp.put("mpay.service.example", "mpay-spdy.service.example");
    SPDY_HOST_MAP = Collections.unmodifiableMap(tmp);
  }

  /**
   * These mutable fields start null until the static block below assigns them.
   */
  public static String advertUrl;
  public static String apiMobileBase;
  public static String apiMobileUrl;
  public static String apiUrl;
  public static String comboUrl;
  public static String configUrl;
  public static String dianyingUrl;
  public static String domainSuffix;
  public static String groupUrl;
  public static String hotelUrl;
  public static String iUrl;
  public static String gctUrl;
  public static String ktvUrl;
  public static String meilvUrl;
  public static String mpayHttpsUrl;
  public static String openHttpUrl;
  public static String openHttpsUrl;
  public static String passportUrl;
  public static String payUrl;

  public static String rpcMobileRpcUrl;
  public static String thamesUrl;
  public static String ugcUrl;
  public static String volgaUrl;
  public static String waimaiUrl;
  public static String wwwApiUrl;
  public static String wwwDefaultUrl;
  public static String wwwHttpUrl;
  public static String wwwMobileRpcUrl;
  public static String apiHotelUrl;
  public static String apiHotelGroupUrl;
  public static String campaignsUrl;

  static {
    // Sets the default for every mutable field; gctUrl, iUrl, payUrl, apiUrl and apiMobileBase are
    // rebuilt by none of the grouped setters.
    apiUrl = "http://api.service.example";
    apiMobileBase = "http://apimobile.service.example";
    apiMobileUrl = "http://apimobile.service.example";
    groupUrl = "http://apimobile.service.example/group";
    gctUrl = "http://apimobile.service.example/gct";
    dianyingUrl = "http://apimobile.service.example/dianying";
    hotelUrl = "http://apimobile.service.example/hotel";
    apiHotelUrl = "http://apihotel.service.example";
    apiHotelGroupUrl = apiHotelUrl + "/group";
    campaignsUrl = apiHotelUrl + "/campaigns";
    advertUrl = "http://apimobile.service.example/advert";
    configUrl = "http://apimobile.service.example/config";
    comboUrl = "http://apimobile.service.example/combo";
    ugcUrl = "http://apimobile.service.example/ugc";
    ktvUrl = "http://ktv.service.example/api";
    meilvUrl = "http://lvyou.service.example/meilv";
    thamesUrl = "http://lvyou.corp.example/thames";
    volgaUrl = "http://lvyou.service.example/volga/api";
    domainSuffix = ".service.example";
    wwwHttpUrl = "http://www.service.example";
    openHttpUrl = "http://open.service.example";
    openHttpsUrl = "https://open.service.example";
    wwwDefaultUrl = "http://www.service.example";
    wwwApiUrl = "http://www.service.example/api";
    wwwMobileRpcUrl = "http://www.service.example/api/mobilerpc";
    passportUrl = "https://passport.service.example/api";
    iUrl = "http://i.service.example";
    mpayHttpsUrl = "https://mpay.service.example/mpay";
    payUrl = "https://pay.service.example";
    rpcMobileRpcUrl = "http://rpc.service.example/api/mobilerpc";
    waimaiUrl = "http://waimai.service.example/";
  }

  public static void setAdvertUrl(String advertUrl) {
    ApiConfig.advertUrl = advertUrl;
  }

  public static void setApiHotelUrl(String url) {
    apiHotelUrl = url;
    apiHotelGroupUrl = url + Consts.GROUP_PATH;
    campaignsUrl = url + "/campaigns";
  }

  public static void setComboUrl(String comboUrl) {
    ApiConfig.comboUrl = comboUrl;
  }

  public static void setConfigUrl(String configUrl) {
    ApiConfig.configUrl = configUrl;
  }

  public static void setDianyingUrl(String dianyingUrl) {
    ApiConfig.dianyingUrl = dianyingUrl;
  }

  public static void setHotelUrl(String hotelUrl) {
    ApiConfig.hotelUrl = hotelUrl;
  }

  public static void setDomainSuffix(String suffix) {
    domainSuffix = suffix;
    wwwHttpUrl = Consts.HTTP_WWW_PREFIX + suffix;
    openHttpUrl = Consts.HTTP_OPEN_PREFIX + suffix;
    openHttpsUrl = Consts.HTTPS_OPEN_PREFIX + suffix;
    wwwApiUrl = Consts.HTTP_WWW_PREFIX + suffix + Consts.API_PATH;
    wwwMobileRpcUrl = Consts.HTTP_WWW_PREFIX + suffix + Consts.MOBILERPC_PATH;
    passportUrl = Consts.HTTPS_PASSPORT_PREFIX + suffix + Consts.API_PATH;
    mpayHttpsUrl = Consts.HTTPS_MPAY_PREFIX + suffix;
    rpcMobileRpcUrl = Consts.HTTP_RPC_PREFIX + suffix + Consts.MOBILERPC_PATH;
  }

  public static void setApiMobileUrl(String url) {
    apiMobileUrl = url;
    groupUrl = url + Consts.GROUP_PATH;
    dianyingUrl = url + Consts.DIANYING_PATH;
    hotelUrl = url + Consts.HOTEL_PATH;
    advertUrl =url + Consts.ADVERT_PATH;
    configUrl = url + Consts.CONFIG_PATH;
    comboUrl = url + Consts.COMBO_PATH;
    ugcUrl = url + Consts.UGC_PATH;
  }

  /**
   * ktvUrl is the only field with a getter here; everything else is read from the public field.
   */
  public static String getKtvUrl() {
    return ktvUrl;
  }

  public static void setIUrl(String url) {
    iUrl = url;
  }

  public static void setKtvUrl(String ktvUrl) {
    ApiConfig.ktvUrl = ktvUrl;
  }

  public static void setMpayHttpsUrl(String mpayHttpsUrl) {
    ApiConfig.mpayHttpsUrl = mpayHttpsUrl;
  }

  public static void setOpenHttpsUrl(String url) {
    openHttpsUrl = url;
  }

  public static void setOpenHttpUrl(String openHttpUrl) {
    ApiConfig.openHttpUrl = openHttpUrl;
  }

  public static void setPassportUrl(String url) {
    passportUrl = url;
  }

  public static void setRpcMobileRpcUrl(String rpcMobileRpcUrl) {
    ApiConfig.rpcMobileRpcUrl = rpcMobileRpcUrl;
  }

  public static void setThamesUrl(String thamesUrl) {
    ApiConfig.thamesUrl = thamesUrl;
  }

  public static void setVolgaUrl(String volgaUrl) {
    ApiConfig.volgaUrl = volgaUrl;
  }

  public static void setUgcUrl(String ugcUrl) {
    ApiConfig.ugcUrl = ugcUrl;
  }

  public static void setGroupUrl(String url) {
    groupUrl = url;
  }

  public static void setMeilvUrl(String meilvUrl) {
    ApiConfig.meilvUrl = meilvUrl;
  }

  public static void setWaimaiUrl(String waimaiUrl) {
    ApiConfig.waimaiUrl = waimaiUrl;
  }

  public static void setWwwApiUrl(String wwwApiUrl) {
    ApiConfig.wwwApiUrl = wwwApiUrl;
  }

  public static void setWwwMobileRpcUrl(String wwwMobileRpcUrl) {
    ApiConfig.wwwMobileRpcUrl = wwwMobileRpcUrl;
  }

  /**
   * Changes only wwwHttpUrl; wwwApiUrl and wwwMobileRpcUrl, which setDomainSuffix builds from the
   * same host, are left unchanged.
   */
  public static void setWwwUrl(String url) {
    wwwHttpUrl = url;
  }
}
